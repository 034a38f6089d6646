/*
 * Maps a Border model's BorderID to one of a fixed set of border builders, and prepares that
 * builder with the resource names or stroke width it needs before returning it. The constructor
 * creates each builder once from a shared ResourceManager. getBuilderFor then switches on the id,
 * calls setResources or setStrokeWidth on the chosen builder, and returns that same instance. The
 * instances are reused, so each call overwrites the setup left by the previous call that reached
 * the same builder. A caller should therefore finish assembling with one returned builder before
 * asking for another border that maps to it, and concurrent calls share this state. A null border,
 * or an id with no case, yields null.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;

import com.weltero.tpc.tp4.model.enums.BorderID;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.resource.ResourceManager;

import java.util.List;

/**
 * The Class BorderAssemblerFactory is responsible for retrieving an
 * implementor of the BorderBuilder interface based on the main class of
 * border within the model object.
 * 
 */
public final class BorderAssemblerFactory {

	/**
	 * The Interface BorderBuilder defines the functionality needed to compose a
	 * border to the outside of a widget.
	 * 
	 * 
	 */
	public interface BorderBuilder {
		
		/**
		 * Assemble border.
		 * 
		 * @param exteriorWidth the exterior width
		 * @param exteriorHeight the exterior height
		 * 
		 * @return the list
		 */
		List<Bitmap> assembleBorder(int exteriorWidth, int exteriorHeight);
		
		/**
		 * @param baseWidgetMask Mask for widget.
		 */
		Bitmap assembleBorderMask(Bitmap baseWidgetMask);
		
	}
	
	/** The default border builder. */
	private final DefaultBorderBuilder defaultBorderBuilder;
	
	/** The line border builder. */
	private final LineBorderBuilder lineBorderBuilder;
	
	/** The menu bottom rounded border builder. */
	private final MenuBottomRoundedBorderBuilder menuBottomRoundedBorderBuilder;
	
	/** The menu left rounded border builder. */
	private final MenuLeftRoundedBorderBuilder menuLeftRoundedBorderBuilder;
	
	/** The menu right rounded border builder. */
	private final MenuRightRoundedBorderBuilder menuRightRoundedBorderBuilder;
	
	/** The menu top rounded border builder. */
	private final MenuTopRoundedBorderBuilder menuTopRoundedBorderBuilder;
	
	/** The menu vertical border builder. */
	private final MenuVerticalBorderBuilder menuVerticalBorderBuilder;
	
	/** The menu horizontal border builder. */
	private final MenuHorizontalBorderBuilder menuHorizontalBorderBuilder;
	
	/** The neon border builder. */
	private final NeonBorderBuilder neonBorderBuilder;
	
	/** The custom frame border builder. */
	private final CustomFrameBorderBuilder customFrameBorderBuilder;
	
	/** The AMX elite border builder. */
	private final AMXEliteBorderBuilder amxEliteBorderBuilder;

	/**
	 * Instantiates a new border assembler factory.
	 * 
	 * @param resourceManager the RM for loading the border resources
	 */
	public BorderAssemblerFactory(ResourceManager resourceManager) {
		// Each builder is created exactly once here and lives as long as the factory, since the
		// fields are final. getBuilderFor never makes new builders; it only reconfigures these. No
		// constructor call reads another builder, so the order of these assignments does not
		// matter.
		defaultBorderBuilder = new DefaultBorderBuilder(resourceManager);
		// The line builder gets the same manager as the rest, but getBuilderFor configures it only
		// through setStrokeWidth, passing 1, 2 or 4 for the three D2 cases.
		lineBorderBuilder = new LineBorderBuilder(resourceManager);
		// The four rounded menu builders are separate instances. Preparing one of them, for
		// example the bottom builder for MENU_BOTTOM_45, leaves the names held by the left, right
		// and top builders untouched.
		menuBottomRoundedBorderBuilder = new MenuBottomRoundedBorderBuilder(
				resourceManager);
		menuLeftRoundedBorderBuilder = new MenuLeftRoundedBorderBuilder(
				resourceManager);
		menuRightRoundedBorderBuilder = new MenuRightRoundedBorderBuilder(
				resourceManager);
		menuTopRoundedBorderBuilder = new MenuTopRoundedBorderBuilder(
				resourceManager);
		// The vertical and horizontal menu builders each take just two resource names. They are
		// reconfigured only by MENU_VERTICAL and MENU_HORIZONTAL respectively.
		menuVerticalBorderBuilder = new MenuVerticalBorderBuilder(
				resourceManager);
		menuHorizontalBorderBuilder = new MenuHorizontalBorderBuilder(
				resourceManager);
		// This one neon instance is shared by the six NEON cases, the four SMART_BUBBLED cases and
		// the three SMART_SQUARED cases. All thirteen write their sixteen names and id onto it.
		neonBorderBuilder = new NeonBorderBuilder(resourceManager);
		// Reached only from the CUSTOM case, which always passes the same eight names. Its
		// configuration therefore never changes between calls.
		customFrameBorderBuilder = new CustomFrameBorderBuilder(
				resourceManager);
		// Despite its name, this instance also serves every BEVEL and DOUBLE_BEVEL id, eighteen
		// ids in all. A reference obtained for BEVEL_INSET_L holds amxelites_off_ names once
		// AMX_ELITE_RAISED_S has been requested afterwards.
		amxEliteBorderBuilder = new AMXEliteBorderBuilder(resourceManager);
	}

	/**
	 * Gets the builder for.
	 * 
	 * @param border the border object
	 * 
	 * @return the builder for
	 */
	public BorderBuilder getBuilderFor(Border border) {
		// A missing Border is the only input handled before the switch. It produces null rather
		// than an exception, so callers have to test the result before using it.
		if (border == null) {
			return null;
		}
		// The id is kept in a local because the switch dispatches on it and the default and neon
		// cases also pass it to setResources. If borderID itself is null, switching on the enum
		// throws a NullPointerException, so only a null Border, not a null id, comes back as null.
		BorderID id = border.borderID;
		// Starts as null so that an id reaching the default branch is returned as null. Every
		// named case overwrites it with one of the final builder fields.
		BorderBuilder result = null;
		// Each case follows the same two steps: prepare a shared builder with the names or width
		// for this id, then select it. The preparation must come first because assembleBorder
		// takes only the exterior width and height, and assembleBorderMask only a mask. The
		// builder has no other way to learn which pieces to use.
		switch (id) {
		// The six AMX_ELITE cases differ only in their name prefix. INSET ids take names
		// containing _on and RAISED ids take names containing _off. The letter after amxelite
		// matches the size suffix of the id, so AMX_ELITE_INSET_M uses amxelitem_on_.
		case AMX_ELITE_INSET_L:
			// The amxElite builder takes exactly eight names and no id, always in the positional
			// order _tl, _tr, _br, _bl, _t, _r, _b, _l. Only the argument position tells the
			// builder which piece a name is, so swapping two arguments compiles and runs without
			// any error here.
			amxEliteBorderBuilder.setResources("amxelitel_on_tl",
					"amxelitel_on_tr", "amxelitel_on_br", "amxelitel_on_bl",
					"amxelitel_on_t", "amxelitel_on_r", "amxelitel_on_b",
					"amxelitel_on_l");
			// The field itself is selected, not a copy. Whoever receives it sees these names only
			// until the next call that reaches this builder.
			result = amxEliteBorderBuilder;
			// Each break matters. Without it, control would fall into the next case, which would
			// re-prepare a builder with that case's names and leave result pointing at whichever
			// builder the last case reached had set.
			break;
		// Same large-size flow as the inset case above, but with amxelitel_off_ names. The inset
		// and raised variants differ in nothing else.
		case AMX_ELITE_RAISED_L:
			amxEliteBorderBuilder.setResources("amxelitel_off_tl",
					"amxelitel_off_tr", "amxelitel_off_br", "amxelitel_off_bl",
					"amxelitel_off_t", "amxelitel_off_r", "amxelitel_off_b",
					"amxelitel_off_l");
			result = amxEliteBorderBuilder;
			break;
		// The medium inset set uses the amxelitem_on_ prefix with the same eight suffixes in the
		// same order.
		case AMX_ELITE_INSET_M:
			amxEliteBorderBuilder.setResources("amxelitem_on_tl",
					"amxelitem_on_tr", "amxelitem_on_br", "amxelitem_on_bl",
					"amxelitem_on_t", "amxelitem_on_r", "amxelitem_on_b",
					"amxelitem_on_l");
			result = amxEliteBorderBuilder;
			break;
		// The medium raised set uses amxelitem_off_, mirroring the medium inset case.
		case AMX_ELITE_RAISED_M:
			amxEliteBorderBuilder.setResources("amxelitem_off_tl",
					"amxelitem_off_tr", "amxelitem_off_br", "amxelitem_off_bl",
					"amxelitem_off_t", "amxelitem_off_r", "amxelitem_off_b",
					"amxelitem_off_l");
			result = amxEliteBorderBuilder;
			break;
		// The small inset set uses amxelites_on_. A border with AMX_ELITE_INSET_S therefore gets
		// the amxElite builder holding amxelites_on_tl through amxelites_on_l.
		case AMX_ELITE_INSET_S:
			amxEliteBorderBuilder.setResources("amxelites_on_tl",
					"amxelites_on_tr", "amxelites_on_br", "amxelites_on_bl",
					"amxelites_on_t", "amxelites_on_r", "amxelites_on_b",
					"amxelites_on_l");
			result = amxEliteBorderBuilder;
			break;
		// Last of the AMX_ELITE group. It uses amxelites_off_, and the next call to any of the
		// eighteen ids sharing this builder replaces these names.
		case AMX_ELITE_RAISED_S:
			amxEliteBorderBuilder.setResources("amxelites_off_tl",
					"amxelites_off_tr", "amxelites_off_br", "amxelites_off_bl",
					"amxelites_off_t", "amxelites_off_r", "amxelites_off_b",
					"amxelites_off_l");
			result = amxEliteBorderBuilder;
			break;
		// The BEVEL ids reuse the amxElite builder with bevel prefixes. The large set uses
		// bevell_, the medium set bevelm_, and the small set plain bevel_ with no size letter. As
		// above, INSET takes _on names and RAISED takes _off names.
		case BEVEL_INSET_L:
			// Eight names, no id, in the same _tl, _tr, _br, _bl, _t, _r, _b, _l order as the
			// AMX_ELITE calls.
			amxEliteBorderBuilder.setResources("bevell_on_tl", "bevell_on_tr",
					"bevell_on_br", "bevell_on_bl", "bevell_on_t",
					"bevell_on_r", "bevell_on_b", "bevell_on_l");
			result = amxEliteBorderBuilder;
			break;
		// Large raised bevel with bevell_off_ names. It follows the same two-step flow as every
		// other case.
		case BEVEL_RAISED_L:
			amxEliteBorderBuilder.setResources("bevell_off_tl",
					"bevell_off_tr", "bevell_off_br", "bevell_off_bl",
					"bevell_off_t", "bevell_off_r", "bevell_off_b",
					"bevell_off_l");
			result = amxEliteBorderBuilder;
			break;
		// BEVEL_RAISED_S is listed before the medium cases. Case order in a switch does not affect
		// which branch runs, so cases can be reordered as long as each keeps its break.
		case BEVEL_RAISED_S:
			// The small bevel prefix is bevel_ with no size letter, so BEVEL_RAISED_S passes
			// bevel_off_tl through bevel_off_l.
			amxEliteBorderBuilder.setResources("bevel_off_tl", "bevel_off_tr",
					"bevel_off_br", "bevel_off_bl", "bevel_off_t",
					"bevel_off_r", "bevel_off_b", "bevel_off_l");
			result = amxEliteBorderBuilder;
			break;
		// Medium inset bevel uses bevelm_on_, matching the m used for medium in the AMX_ELITE
		// names.
		case BEVEL_INSET_M:
			amxEliteBorderBuilder.setResources("bevelm_on_tl", "bevelm_on_tr",
					"bevelm_on_br", "bevelm_on_bl", "bevelm_on_t",
					"bevelm_on_r", "bevelm_on_b", "bevelm_on_l");
			result = amxEliteBorderBuilder;
			break;
		// Medium raised bevel uses bevelm_off_ with the usual eight suffixes.
		case BEVEL_RAISED_M:
			amxEliteBorderBuilder.setResources("bevelm_off_tl",
					"bevelm_off_tr", "bevelm_off_br", "bevelm_off_bl",
					"bevelm_off_t", "bevelm_off_r", "bevelm_off_b",
					"bevelm_off_l");
			result = amxEliteBorderBuilder;
			break;
		// Small inset bevel uses bevel_on_. Together with BEVEL_RAISED_S it completes the six
		// bevel ids routed to the amxElite builder.
		case BEVEL_INSET_S:
			amxEliteBorderBuilder.setResources("bevel_on_tl", "bevel_on_tr",
					"bevel_on_br", "bevel_on_bl", "bevel_on_t", "bevel_on_r",
					"bevel_on_b", "bevel_on_l");
			result = amxEliteBorderBuilder;
			break;
		// The six DOUBLE_BEVEL ids also go to the amxElite builder, with prefixes dbevell_,
		// dbevelm_ and dbevels_ for L, M and S. For each size the RAISED case comes before the
		// INSET case, the reverse of the AMX_ELITE group, which has no effect on the outcome.
		case DOUBLE_BEVEL_RAISED_L:
			// Same eight-name positional order as the other amxElite calls. A
			// DOUBLE_BEVEL_RAISED_L border gets dbevell_off_tl first and dbevell_off_l last.
			amxEliteBorderBuilder.setResources("dbevell_off_tl",
					"dbevell_off_tr", "dbevell_off_br", "dbevell_off_bl",
					"dbevell_off_t", "dbevell_off_r", "dbevell_off_b",
					"dbevell_off_l");
			result = amxEliteBorderBuilder;
			break;
		// Large inset double bevel with dbevell_on_ names.
		case DOUBLE_BEVEL_INSET_L:
			amxEliteBorderBuilder.setResources("dbevell_on_tl",
					"dbevell_on_tr", "dbevell_on_br", "dbevell_on_bl",
					"dbevell_on_t", "dbevell_on_r", "dbevell_on_b",
					"dbevell_on_l");
			result = amxEliteBorderBuilder;
			break;
		// Medium raised double bevel with dbevelm_off_ names.
		case DOUBLE_BEVEL_RAISED_M:
			amxEliteBorderBuilder.setResources("dbevelm_off_tl",
					"dbevelm_off_tr", "dbevelm_off_br", "dbevelm_off_bl",
					"dbevelm_off_t", "dbevelm_off_r", "dbevelm_off_b",
					"dbevelm_off_l");
			result = amxEliteBorderBuilder;
			break;
		// Medium inset double bevel with dbevelm_on_ names.
		case DOUBLE_BEVEL_INSET_M:
			amxEliteBorderBuilder.setResources("dbevelm_on_tl",
					"dbevelm_on_tr", "dbevelm_on_br", "dbevelm_on_bl",
					"dbevelm_on_t", "dbevelm_on_r", "dbevelm_on_b",
					"dbevelm_on_l");
			result = amxEliteBorderBuilder;
			break;
		// Small raised double bevel with dbevels_off_ names.
		case DOUBLE_BEVEL_RAISED_S:
			amxEliteBorderBuilder.setResources("dbevels_off_tl",
					"dbevels_off_tr", "dbevels_off_br", "dbevels_off_bl",
					"dbevels_off_t", "dbevels_off_r", "dbevels_off_b",
					"dbevels_off_l");
			result = amxEliteBorderBuilder;
			break;
		// Last of the eighteen ids handled by the amxElite builder. It passes dbevels_on_ names.
		case DOUBLE_BEVEL_INSET_S:
			amxEliteBorderBuilder.setResources("dbevels_on_tl",
					"dbevels_on_tr", "dbevels_on_br", "dbevels_on_bl",
					"dbevels_on_t", "dbevels_on_r", "dbevels_on_b",
					"dbevels_on_l");
			result = amxEliteBorderBuilder;
			break;
		// From here, 65 ids use the default builder. Unlike the amxElite builder, its setResources
		// also takes the BorderID as a ninth argument, so the builder receives both the names and
		// the id they were chosen for.
		case POPUP:
			// The names follow the same positional order as the amxElite calls, _tl, _tr, _br,
			// _bl, _t, _r, _b, _l, with the id passed last.
			defaultBorderBuilder.setResources("windowspopup_tl",
					"windowspopup_tr", "windowspopup_br", "windowspopup_bl",
					"windowspopup_t", "windowspopup_r", "windowspopup_b",
					"windowspopup_l", id);
			// result now holds the default builder. Any later request for one of the other 64 ids
			// routed here replaces both its names and its id.
			result = defaultBorderBuilder;
			break;
		// Same layout as POPUP, with the windowspopupstatus_ prefix.
		case POPUP_STATUS:
			defaultBorderBuilder.setResources("windowspopupstatus_tl",
					"windowspopupstatus_tr", "windowspopupstatus_br",
					"windowspopupstatus_bl", "windowspopupstatus_t",
					"windowspopupstatus_r", "windowspopupstatus_b",
					"windowspopupstatus_l", id);
			result = defaultBorderBuilder;
			break;
		// PICTURE_FRAME names end in _alpha, unlike the two popup sets; the positional order and
		// the trailing id are unchanged.
		case PICTURE_FRAME:
			defaultBorderBuilder.setResources("pf_tl_alpha", "pf_tr_alpha",
					"pf_br_alpha", "pf_bl_alpha", "pf_t_alpha", "pf_r_alpha",
					"pf_b_alpha", "pf_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// Nineteen CIRCLE ids run from 15 to 195 in steps of 10. Each passes the same number in
		// its prefix, so CIRCLE_35 prepares the default builder with circle35_tl_alpha through
		// circle35_l_alpha and the id CIRCLE_35.
		case CIRCLE_15:
			defaultBorderBuilder.setResources("circle15_tl_alpha",
					"circle15_tr_alpha", "circle15_br_alpha",
					"circle15_bl_alpha", "circle15_t_alpha",
					"circle15_r_alpha", "circle15_b_alpha",
					"circle15_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// CIRCLE_25 follows the same pattern with the circle25_ prefix; only the number differs
		// from its neighbours.
		case CIRCLE_25:
			defaultBorderBuilder.setResources("circle25_tl_alpha",
					"circle25_tr_alpha", "circle25_br_alpha",
					"circle25_bl_alpha", "circle25_t_alpha",
					"circle25_r_alpha", "circle25_b_alpha",
					"circle25_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_35:
			defaultBorderBuilder.setResources("circle35_tl_alpha",
					"circle35_tr_alpha", "circle35_br_alpha",
					"circle35_bl_alpha", "circle35_t_alpha",
					"circle35_r_alpha", "circle35_b_alpha",
					"circle35_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_45:
			defaultBorderBuilder.setResources("circle45_tl_alpha",
					"circle45_tr_alpha", "circle45_br_alpha",
					"circle45_bl_alpha", "circle45_t_alpha",
					"circle45_r_alpha", "circle45_b_alpha",
					"circle45_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_55:
			defaultBorderBuilder.setResources("circle55_tl_alpha",
					"circle55_tr_alpha", "circle55_br_alpha",
					"circle55_bl_alpha", "circle55_t_alpha",
					"circle55_r_alpha", "circle55_b_alpha",
					"circle55_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// CIRCLE_65 passes circle65_ names and CIRCLE_65 as the id.
		case CIRCLE_65:
			defaultBorderBuilder.setResources("circle65_tl_alpha",
					"circle65_tr_alpha", "circle65_br_alpha",
					"circle65_bl_alpha", "circle65_t_alpha",
					"circle65_r_alpha", "circle65_b_alpha",
					"circle65_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_75:
			defaultBorderBuilder.setResources("circle75_tl_alpha",
					"circle75_tr_alpha", "circle75_br_alpha",
					"circle75_bl_alpha", "circle75_t_alpha",
					"circle75_r_alpha", "circle75_b_alpha",
					"circle75_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_85:
			defaultBorderBuilder.setResources("circle85_tl_alpha",
					"circle85_tr_alpha", "circle85_br_alpha",
					"circle85_bl_alpha", "circle85_t_alpha",
					"circle85_r_alpha", "circle85_b_alpha",
					"circle85_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_95:
			defaultBorderBuilder.setResources("circle95_tl_alpha",
					"circle95_tr_alpha", "circle95_br_alpha",
					"circle95_bl_alpha", "circle95_t_alpha",
					"circle95_r_alpha", "circle95_b_alpha",
					"circle95_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// From 105 upward the prefix number has three digits, for example circle105_tl_alpha. The
		// names are still passed in the same eight positions.
		case CIRCLE_105:
			defaultBorderBuilder.setResources("circle105_tl_alpha",
					"circle105_tr_alpha", "circle105_br_alpha",
					"circle105_bl_alpha", "circle105_t_alpha",
					"circle105_r_alpha", "circle105_b_alpha",
					"circle105_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_115:
			defaultBorderBuilder.setResources("circle115_tl_alpha",
					"circle115_tr_alpha", "circle115_br_alpha",
					"circle115_bl_alpha", "circle115_t_alpha",
					"circle115_r_alpha", "circle115_b_alpha",
					"circle115_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_125:
			defaultBorderBuilder.setResources("circle125_tl_alpha",
					"circle125_tr_alpha", "circle125_br_alpha",
					"circle125_bl_alpha", "circle125_t_alpha",
					"circle125_r_alpha", "circle125_b_alpha",
					"circle125_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_135:
			defaultBorderBuilder.setResources("circle135_tl_alpha",
					"circle135_tr_alpha", "circle135_br_alpha",
					"circle135_bl_alpha", "circle135_t_alpha",
					"circle135_r_alpha", "circle135_b_alpha",
					"circle135_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_145:
			defaultBorderBuilder.setResources("circle145_tl_alpha",
					"circle145_tr_alpha", "circle145_br_alpha",
					"circle145_bl_alpha", "circle145_t_alpha",
					"circle145_r_alpha", "circle145_b_alpha",
					"circle145_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// CIRCLE_155 passes circle155_ names; the same default builder instance is returned as for
		// every circle size.
		case CIRCLE_155:
			defaultBorderBuilder.setResources("circle155_tl_alpha",
					"circle155_tr_alpha", "circle155_br_alpha",
					"circle155_bl_alpha", "circle155_t_alpha",
					"circle155_r_alpha", "circle155_b_alpha",
					"circle155_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_165:
			defaultBorderBuilder.setResources("circle165_tl_alpha",
					"circle165_tr_alpha", "circle165_br_alpha",
					"circle165_bl_alpha", "circle165_t_alpha",
					"circle165_r_alpha", "circle165_b_alpha",
					"circle165_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_175:
			defaultBorderBuilder.setResources("circle175_tl_alpha",
					"circle175_tr_alpha", "circle175_br_alpha",
					"circle175_bl_alpha", "circle175_t_alpha",
					"circle175_r_alpha", "circle175_b_alpha",
					"circle175_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CIRCLE_185:
			defaultBorderBuilder.setResources("circle185_tl_alpha",
					"circle185_tr_alpha", "circle185_br_alpha",
					"circle185_bl_alpha", "circle185_t_alpha",
					"circle185_r_alpha", "circle185_b_alpha",
					"circle185_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// Last of the circle range, with circle195_ names. Any BorderID without its own case falls
		// to the default branch below.
		case CIRCLE_195:
			defaultBorderBuilder.setResources("circle195_tl_alpha",
					"circle195_tr_alpha", "circle195_br_alpha",
					"circle195_bl_alpha", "circle195_t_alpha",
					"circle195_r_alpha", "circle195_b_alpha",
					"circle195_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The cursor sets do not all use the same suffixes. The bottom and top sets pass _right
		// and _left in the sixth and eighth positions, while the left and right sets pass _top and
		// _bottom in the fifth and seventh. The builder uses only position, so each name has to
		// stay in its slot.
		case CURSOR_BOTTOM:
			// Here the sixth argument is bottom_cursor_right_alpha and the eighth is
			// bottom_cursor_left_alpha. They fill the slots that other calls give to _r and _l
			// names.
			defaultBorderBuilder.setResources("bottom_cursor_tl_alpha",
					"bottom_cursor_tr_alpha", "bottom_cursor_br_alpha",
					"bottom_cursor_bl_alpha", "bottom_cursor_t_alpha",
					"bottom_cursor_right_alpha", "bottom_cursor_b_alpha",
					"bottom_cursor_left_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The left cursor set uses _top and _bottom in the fifth and seventh slots, where other
		// sets use _t and _b.
		case CURSOR_LEFT:
			defaultBorderBuilder.setResources("left_cursor_tl_alpha",
					"left_cursor_tr_alpha", "left_cursor_br_alpha",
					"left_cursor_bl_alpha", "left_cursor_top_alpha",
					"left_cursor_r_alpha", "left_cursor_bottom_alpha",
					"left_cursor_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The right cursor set has the same _top and _bottom spelling as the left set in the fifth
		// and seventh positions.
		case CURSOR_RIGHT:
			defaultBorderBuilder.setResources("right_cursor_tl_alpha",
					"right_cursor_tr_alpha", "right_cursor_br_alpha",
					"right_cursor_bl_alpha", "right_cursor_top_alpha",
					"right_cursor_r_alpha", "right_cursor_bottom_alpha",
					"right_cursor_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The top cursor set, like the bottom one, spells its sixth and eighth names with _right
		// and _left.
		case CURSOR_TOP:
			defaultBorderBuilder.setResources("top_cursor_tl_alpha",
					"top_cursor_tr_alpha", "top_cursor_br_alpha",
					"top_cursor_bl_alpha", "top_cursor_t_alpha",
					"top_cursor_right_alpha", "top_cursor_b_alpha",
					"top_cursor_left_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The four _W_HOLE ids use cursorhole prefixes ending in right, left, up and down. All
		// four use the regular _t, _r, _b and _l suffixes.
		case CURSOR_RIGHT_W_HOLE:
			defaultBorderBuilder.setResources("cursorholeright_tl_alpha",
					"cursorholeright_tr_alpha", "cursorholeright_br_alpha",
					"cursorholeright_bl_alpha", "cursorholeright_t_alpha",
					"cursorholeright_r_alpha", "cursorholeright_b_alpha",
					"cursorholeright_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case CURSOR_LEFT_W_HOLE:
			defaultBorderBuilder.setResources("cursorholeleft_tl_alpha",
					"cursorholeleft_tr_alpha", "cursorholeleft_br_alpha",
					"cursorholeleft_bl_alpha", "cursorholeleft_t_alpha",
					"cursorholeleft_r_alpha", "cursorholeleft_b_alpha",
					"cursorholeleft_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// CURSOR_TOP_W_HOLE maps to the cursorholeup_ prefix.
		case CURSOR_TOP_W_HOLE:
			defaultBorderBuilder.setResources("cursorholeup_tl_alpha",
					"cursorholeup_tr_alpha", "cursorholeup_br_alpha",
					"cursorholeup_bl_alpha", "cursorholeup_t_alpha",
					"cursorholeup_r_alpha", "cursorholeup_b_alpha",
					"cursorholeup_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// CURSOR_BOTTOM_W_HOLE maps to the cursorholedown_ prefix.
		case CURSOR_BOTTOM_W_HOLE:
			defaultBorderBuilder.setResources("cursorholedown_tl_alpha",
					"cursorholedown_tr_alpha", "cursorholedown_br_alpha",
					"cursorholedown_bl_alpha", "cursorholedown_t_alpha",
					"cursorholedown_r_alpha", "cursorholedown_b_alpha",
					"cursorholedown_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The nineteen DIAMOND ids mirror the circle range, 15 to 195 in steps of 10. DIAMOND_75,
		// for example, passes diamond75_tl_alpha through diamond75_l_alpha with the id DIAMOND_75.
		case DIAMOND_15:
			defaultBorderBuilder.setResources("diamond15_tl_alpha",
					"diamond15_tr_alpha", "diamond15_br_alpha",
					"diamond15_bl_alpha", "diamond15_t_alpha",
					"diamond15_r_alpha", "diamond15_b_alpha",
					"diamond15_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_25:
			defaultBorderBuilder.setResources("diamond25_tl_alpha",
					"diamond25_tr_alpha", "diamond25_br_alpha",
					"diamond25_bl_alpha", "diamond25_t_alpha",
					"diamond25_r_alpha", "diamond25_b_alpha",
					"diamond25_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_35:
			defaultBorderBuilder.setResources("diamond35_tl_alpha",
					"diamond35_tr_alpha", "diamond35_br_alpha",
					"diamond35_bl_alpha", "diamond35_t_alpha",
					"diamond35_r_alpha", "diamond35_b_alpha",
					"diamond35_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_45:
			defaultBorderBuilder.setResources("diamond45_tl_alpha",
					"diamond45_tr_alpha", "diamond45_br_alpha",
					"diamond45_bl_alpha", "diamond45_t_alpha",
					"diamond45_r_alpha", "diamond45_b_alpha",
					"diamond45_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_55:
			defaultBorderBuilder.setResources("diamond55_tl_alpha",
					"diamond55_tr_alpha", "diamond55_br_alpha",
					"diamond55_bl_alpha", "diamond55_t_alpha",
					"diamond55_r_alpha", "diamond55_b_alpha",
					"diamond55_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_65:
			defaultBorderBuilder.setResources("diamond65_tl_alpha",
					"diamond65_tr_alpha", "diamond65_br_alpha",
					"diamond65_bl_alpha", "diamond65_t_alpha",
					"diamond65_r_alpha", "diamond65_b_alpha",
					"diamond65_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_75:
			defaultBorderBuilder.setResources("diamond75_tl_alpha",
					"diamond75_tr_alpha", "diamond75_br_alpha",
					"diamond75_bl_alpha", "diamond75_t_alpha",
					"diamond75_r_alpha", "diamond75_b_alpha",
					"diamond75_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// DIAMOND_85 passes diamond85_ names; the pattern holds for every diamond size.
		case DIAMOND_85:
			defaultBorderBuilder.setResources("diamond85_tl_alpha",
					"diamond85_tr_alpha", "diamond85_br_alpha",
					"diamond85_bl_alpha", "diamond85_t_alpha",
					"diamond85_r_alpha", "diamond85_b_alpha",
					"diamond85_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_95:
			defaultBorderBuilder.setResources("diamond95_tl_alpha",
					"diamond95_tr_alpha", "diamond95_br_alpha",
					"diamond95_bl_alpha", "diamond95_t_alpha",
					"diamond95_r_alpha", "diamond95_b_alpha",
					"diamond95_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_105:
			defaultBorderBuilder.setResources("diamond105_tl_alpha",
					"diamond105_tr_alpha", "diamond105_br_alpha",
					"diamond105_bl_alpha", "diamond105_t_alpha",
					"diamond105_r_alpha", "diamond105_b_alpha",
					"diamond105_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_115:
			defaultBorderBuilder.setResources("diamond115_tl_alpha",
					"diamond115_tr_alpha", "diamond115_br_alpha",
					"diamond115_bl_alpha", "diamond115_t_alpha",
					"diamond115_r_alpha", "diamond115_b_alpha",
					"diamond115_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_125:
			defaultBorderBuilder.setResources("diamond125_tl_alpha",
					"diamond125_tr_alpha", "diamond125_br_alpha",
					"diamond125_bl_alpha", "diamond125_t_alpha",
					"diamond125_r_alpha", "diamond125_b_alpha",
					"diamond125_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_135:
			defaultBorderBuilder.setResources("diamond135_tl_alpha",
					"diamond135_tr_alpha", "diamond135_br_alpha",
					"diamond135_bl_alpha", "diamond135_t_alpha",
					"diamond135_r_alpha", "diamond135_b_alpha",
					"diamond135_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// DIAMOND_145 uses a three-digit prefix, diamond145_, like the upper circle sizes.
		case DIAMOND_145:
			defaultBorderBuilder.setResources("diamond145_tl_alpha",
					"diamond145_tr_alpha", "diamond145_br_alpha",
					"diamond145_bl_alpha", "diamond145_t_alpha",
					"diamond145_r_alpha", "diamond145_b_alpha",
					"diamond145_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_155:
			defaultBorderBuilder.setResources("diamond155_tl_alpha",
					"diamond155_tr_alpha", "diamond155_br_alpha",
					"diamond155_bl_alpha", "diamond155_t_alpha",
					"diamond155_r_alpha", "diamond155_b_alpha",
					"diamond155_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_165:
			defaultBorderBuilder.setResources("diamond165_tl_alpha",
					"diamond165_tr_alpha", "diamond165_br_alpha",
					"diamond165_bl_alpha", "diamond165_t_alpha",
					"diamond165_r_alpha", "diamond165_b_alpha",
					"diamond165_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_175:
			defaultBorderBuilder.setResources("diamond175_tl_alpha",
					"diamond175_tr_alpha", "diamond175_br_alpha",
					"diamond175_bl_alpha", "diamond175_t_alpha",
					"diamond175_r_alpha", "diamond175_b_alpha",
					"diamond175_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case DIAMOND_185:
			defaultBorderBuilder.setResources("diamond185_tl_alpha",
					"diamond185_tr_alpha", "diamond185_br_alpha",
					"diamond185_bl_alpha", "diamond185_t_alpha",
					"diamond185_r_alpha", "diamond185_b_alpha",
					"diamond185_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// Last diamond size, with diamond195_ names and the id DIAMOND_195.
		case DIAMOND_195:
			defaultBorderBuilder.setResources("diamond195_tl_alpha",
					"diamond195_tr_alpha", "diamond195_br_alpha",
					"diamond195_bl_alpha", "diamond195_t_alpha",
					"diamond195_r_alpha", "diamond195_b_alpha",
					"diamond195_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The three D2 line ids are the only ones that configure a builder by number instead of by
		// names. DOUBLE sets a stroke width of 2, QUAD sets 4 and SINGLE sets 1, so a
		// D2_STANDARD_QUAD_LINE border gets the line builder set to width 4.
		case D2_STANDARD_DOUBLE_LINE:
			// Like the resource setters, the width stays on the shared line builder until the next
			// D2 request replaces it.
			lineBorderBuilder.setStrokeWidth(2);
			result = lineBorderBuilder;
			break;
		case D2_STANDARD_QUAD_LINE:
			// QUAD passes 4, twice the DOUBLE width and four times the SINGLE width.
			lineBorderBuilder.setStrokeWidth(4);
			result = lineBorderBuilder;
			break;
		case D2_STANDARD_SINGLE_LINE:
			// SINGLE passes 1, the smallest width used in this switch.
			lineBorderBuilder.setStrokeWidth(1);
			result = lineBorderBuilder;
			break;
		// FUZZY goes back to the default builder's eight names plus id, using the fuzzyborder_
		// prefix.
		case FUZZY:
			defaultBorderBuilder.setResources("fuzzyborder_tl_alpha",
					"fuzzyborder_tr_alpha", "fuzzyborder_br_alpha",
					"fuzzyborder_bl_alpha", "fuzzyborder_t_alpha",
					"fuzzyborder_r_alpha", "fuzzyborder_b_alpha",
					"fuzzyborder_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The glow numbers come from this mapping, not from the id name: GLOW_L uses glow50_ and
		// GLOW_S uses glow25_.
		case GLOW_L:
			defaultBorderBuilder.setResources("glow50_tl_alpha",
					"glow50_tr_alpha", "glow50_br_alpha", "glow50_bl_alpha",
					"glow50_t_alpha", "glow50_r_alpha", "glow50_b_alpha",
					"glow50_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// GLOW_S passes the glow25_ names in the same positions and with its own id.
		case GLOW_S:
			defaultBorderBuilder.setResources("glow25_tl_alpha",
					"glow25_tr_alpha", "glow25_br_alpha", "glow25_bl_alpha",
					"glow25_t_alpha", "glow25_r_alpha", "glow25_b_alpha",
					"glow25_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The rounded menu builders take five names instead of eight, and no id. For the bottom
		// builder the order is _t, _tr, _r, _l, _tl, and no name in the set ends in _b, _bl or
		// _br. The sizes run from 15 to 195 in steps of 10, as for circles.
		case MENU_BOTTOM_15:
			// For MENU_BOTTOM_15 the five names all use the bottommenurounded15_ prefix.
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded15_t_alpha",
					"bottommenurounded15_tr_alpha",
					"bottommenurounded15_r_alpha",
					"bottommenurounded15_l_alpha",
					"bottommenurounded15_tl_alpha");
			// The bottom builder is returned with its names replaced. All nineteen MENU_BOTTOM ids
			// share it.
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_25:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded25_t_alpha",
					"bottommenurounded25_tr_alpha",
					"bottommenurounded25_r_alpha",
					"bottommenurounded25_l_alpha",
					"bottommenurounded25_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_35:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded35_t_alpha",
					"bottommenurounded35_tr_alpha",
					"bottommenurounded35_r_alpha",
					"bottommenurounded35_l_alpha",
					"bottommenurounded35_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_45:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded45_t_alpha",
					"bottommenurounded45_tr_alpha",
					"bottommenurounded45_r_alpha",
					"bottommenurounded45_l_alpha",
					"bottommenurounded45_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_55:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded55_t_alpha",
					"bottommenurounded55_tr_alpha",
					"bottommenurounded55_r_alpha",
					"bottommenurounded55_l_alpha",
					"bottommenurounded55_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_65:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded65_t_alpha",
					"bottommenurounded65_tr_alpha",
					"bottommenurounded65_r_alpha",
					"bottommenurounded65_l_alpha",
					"bottommenurounded65_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_75:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded75_t_alpha",
					"bottommenurounded75_tr_alpha",
					"bottommenurounded75_r_alpha",
					"bottommenurounded75_l_alpha",
					"bottommenurounded75_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_85:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded85_t_alpha",
					"bottommenurounded85_tr_alpha",
					"bottommenurounded85_r_alpha",
					"bottommenurounded85_l_alpha",
					"bottommenurounded85_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_95:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded95_t_alpha",
					"bottommenurounded95_tr_alpha",
					"bottommenurounded95_r_alpha",
					"bottommenurounded95_l_alpha",
					"bottommenurounded95_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_105:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded105_t_alpha",
					"bottommenurounded105_tr_alpha",
					"bottommenurounded105_r_alpha",
					"bottommenurounded105_l_alpha",
					"bottommenurounded105_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		// MENU_BOTTOM_115 passes bottommenurounded115_ names in the same five slots.
		case MENU_BOTTOM_115:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded115_t_alpha",
					"bottommenurounded115_tr_alpha",
					"bottommenurounded115_r_alpha",
					"bottommenurounded115_l_alpha",
					"bottommenurounded115_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_125:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded125_t_alpha",
					"bottommenurounded125_tr_alpha",
					"bottommenurounded125_r_alpha",
					"bottommenurounded125_l_alpha",
					"bottommenurounded125_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_135:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded135_t_alpha",
					"bottommenurounded135_tr_alpha",
					"bottommenurounded135_r_alpha",
					"bottommenurounded135_l_alpha",
					"bottommenurounded135_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_145:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded145_t_alpha",
					"bottommenurounded145_tr_alpha",
					"bottommenurounded145_r_alpha",
					"bottommenurounded145_l_alpha",
					"bottommenurounded145_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_155:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded155_t_alpha",
					"bottommenurounded155_tr_alpha",
					"bottommenurounded155_r_alpha",
					"bottommenurounded155_l_alpha",
					"bottommenurounded155_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_165:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded165_t_alpha",
					"bottommenurounded165_tr_alpha",
					"bottommenurounded165_r_alpha",
					"bottommenurounded165_l_alpha",
					"bottommenurounded165_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_175:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded175_t_alpha",
					"bottommenurounded175_tr_alpha",
					"bottommenurounded175_r_alpha",
					"bottommenurounded175_l_alpha",
					"bottommenurounded175_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		case MENU_BOTTOM_185:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded185_t_alpha",
					"bottommenurounded185_tr_alpha",
					"bottommenurounded185_r_alpha",
					"bottommenurounded185_l_alpha",
					"bottommenurounded185_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		// Last bottom size, with the bottommenurounded195_ prefix.
		case MENU_BOTTOM_195:
			menuBottomRoundedBorderBuilder.setResources(
					"bottommenurounded195_t_alpha",
					"bottommenurounded195_tr_alpha",
					"bottommenurounded195_r_alpha",
					"bottommenurounded195_l_alpha",
					"bottommenurounded195_tl_alpha");
			result = menuBottomRoundedBorderBuilder;
			break;
		// The left builder's five names are _t, _tr, _r, _b, _br, in that order; none ends in _l,
		// _tl or _bl. The sizes run from 15 to 195 in steps of 10.
		case MENU_LEFT_15:
			// For MENU_LEFT_15 all five names use the leftmenurounded15_ prefix.
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded15_t_alpha",
					"leftmenurounded15_tr_alpha",
					"leftmenurounded15_r_alpha",
					"leftmenurounded15_b_alpha",
					"leftmenurounded15_br_alpha");
			// The left builder is shared by its nineteen ids, so this setup lasts only until the
			// next MENU_LEFT request.
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_25:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded25_t_alpha",
					"leftmenurounded25_tr_alpha",
					"leftmenurounded25_r_alpha",
					"leftmenurounded25_b_alpha",
					"leftmenurounded25_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_35:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded35_t_alpha",
					"leftmenurounded35_tr_alpha",
					"leftmenurounded35_r_alpha",
					"leftmenurounded35_b_alpha",
					"leftmenurounded35_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_45:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded45_t_alpha",
					"leftmenurounded45_tr_alpha",
					"leftmenurounded45_r_alpha",
					"leftmenurounded45_b_alpha",
					"leftmenurounded45_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_55:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded55_t_alpha",
					"leftmenurounded55_tr_alpha",
					"leftmenurounded55_r_alpha",
					"leftmenurounded55_b_alpha",
					"leftmenurounded55_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_65:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded65_t_alpha",
					"leftmenurounded65_tr_alpha",
					"leftmenurounded65_r_alpha",
					"leftmenurounded65_b_alpha",
					"leftmenurounded65_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_75:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded75_t_alpha",
					"leftmenurounded75_tr_alpha",
					"leftmenurounded75_r_alpha",
					"leftmenurounded75_b_alpha",
					"leftmenurounded75_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_85:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded85_t_alpha",
					"leftmenurounded85_tr_alpha",
					"leftmenurounded85_r_alpha",
					"leftmenurounded85_b_alpha",
					"leftmenurounded85_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_95:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded95_t_alpha",
					"leftmenurounded95_tr_alpha",
					"leftmenurounded95_r_alpha",
					"leftmenurounded95_b_alpha",
					"leftmenurounded95_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		// MENU_LEFT_105 passes leftmenurounded105_ names in the same five positions.
		case MENU_LEFT_105:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded105_t_alpha",
					"leftmenurounded105_tr_alpha",
					"leftmenurounded105_r_alpha",
					"leftmenurounded105_b_alpha",
					"leftmenurounded105_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_115:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded115_t_alpha",
					"leftmenurounded115_tr_alpha",
					"leftmenurounded115_r_alpha",
					"leftmenurounded115_b_alpha",
					"leftmenurounded115_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_125:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded125_t_alpha",
					"leftmenurounded125_tr_alpha",
					"leftmenurounded125_r_alpha",
					"leftmenurounded125_b_alpha",
					"leftmenurounded125_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_135:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded135_t_alpha",
					"leftmenurounded135_tr_alpha",
					"leftmenurounded135_r_alpha",
					"leftmenurounded135_b_alpha",
					"leftmenurounded135_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_145:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded145_t_alpha",
					"leftmenurounded145_tr_alpha",
					"leftmenurounded145_r_alpha",
					"leftmenurounded145_b_alpha",
					"leftmenurounded145_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_155:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded155_t_alpha",
					"leftmenurounded155_tr_alpha",
					"leftmenurounded155_r_alpha",
					"leftmenurounded155_b_alpha",
					"leftmenurounded155_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_165:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded165_t_alpha",
					"leftmenurounded165_tr_alpha",
					"leftmenurounded165_r_alpha",
					"leftmenurounded165_b_alpha",
					"leftmenurounded165_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_175:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded175_t_alpha",
					"leftmenurounded175_tr_alpha",
					"leftmenurounded175_r_alpha",
					"leftmenurounded175_b_alpha",
					"leftmenurounded175_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		case MENU_LEFT_185:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded185_t_alpha",
					"leftmenurounded185_tr_alpha",
					"leftmenurounded185_r_alpha",
					"leftmenurounded185_b_alpha",
					"leftmenurounded185_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		// Last left size, with the leftmenurounded195_ prefix.
		case MENU_LEFT_195:
			menuLeftRoundedBorderBuilder.setResources(
					"leftmenurounded195_t_alpha",
					"leftmenurounded195_tr_alpha",
					"leftmenurounded195_r_alpha",
					"leftmenurounded195_b_alpha",
					"leftmenurounded195_br_alpha");
			result = menuLeftRoundedBorderBuilder;
			break;
		// The right builder's five names are _t, _tl, _l, _b, _bl; none ends in _r, _tr or _br.
		// The same 15 to 195 range is covered.
		case MENU_RIGHT_15:
			// MENU_RIGHT_15 passes rightmenurounded15_ names in that five-slot order.
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded15_t_alpha",
					"rightmenurounded15_tl_alpha",
					"rightmenurounded15_l_alpha",
					"rightmenurounded15_b_alpha",
					"rightmenurounded15_bl_alpha");
			// The right builder is returned; its nineteen ids overwrite one another's names on it.
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_25:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded25_t_alpha",
					"rightmenurounded25_tl_alpha",
					"rightmenurounded25_l_alpha",
					"rightmenurounded25_b_alpha",
					"rightmenurounded25_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_35:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded35_t_alpha",
					"rightmenurounded35_tl_alpha",
					"rightmenurounded35_l_alpha",
					"rightmenurounded35_b_alpha",
					"rightmenurounded35_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_45:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded45_t_alpha",
					"rightmenurounded45_tl_alpha",
					"rightmenurounded45_l_alpha",
					"rightmenurounded45_b_alpha",
					"rightmenurounded45_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_55:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded55_t_alpha",
					"rightmenurounded55_tl_alpha",
					"rightmenurounded55_l_alpha",
					"rightmenurounded55_b_alpha",
					"rightmenurounded55_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_65:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded65_t_alpha",
					"rightmenurounded65_tl_alpha",
					"rightmenurounded65_l_alpha",
					"rightmenurounded65_b_alpha",
					"rightmenurounded65_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_75:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded75_t_alpha",
					"rightmenurounded75_tl_alpha",
					"rightmenurounded75_l_alpha",
					"rightmenurounded75_b_alpha",
					"rightmenurounded75_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_85:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded85_t_alpha",
					"rightmenurounded85_tl_alpha",
					"rightmenurounded85_l_alpha",
					"rightmenurounded85_b_alpha",
					"rightmenurounded85_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_95:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded95_t_alpha",
					"rightmenurounded95_tl_alpha",
					"rightmenurounded95_l_alpha",
					"rightmenurounded95_b_alpha",
					"rightmenurounded95_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_105:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded105_t_alpha",
					"rightmenurounded105_tl_alpha",
					"rightmenurounded105_l_alpha",
					"rightmenurounded105_b_alpha",
					"rightmenurounded105_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_115:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded115_t_alpha",
					"rightmenurounded115_tl_alpha",
					"rightmenurounded115_l_alpha",
					"rightmenurounded115_b_alpha",
					"rightmenurounded115_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		// MENU_RIGHT_125 passes rightmenurounded125_ names.
		case MENU_RIGHT_125:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded125_t_alpha",
					"rightmenurounded125_tl_alpha",
					"rightmenurounded125_l_alpha",
					"rightmenurounded125_b_alpha",
					"rightmenurounded125_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_135:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded135_t_alpha",
					"rightmenurounded135_tl_alpha",
					"rightmenurounded135_l_alpha",
					"rightmenurounded135_b_alpha",
					"rightmenurounded135_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_145:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded145_t_alpha",
					"rightmenurounded145_tl_alpha",
					"rightmenurounded145_l_alpha",
					"rightmenurounded145_b_alpha",
					"rightmenurounded145_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_155:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded155_t_alpha",
					"rightmenurounded155_tl_alpha",
					"rightmenurounded155_l_alpha",
					"rightmenurounded155_b_alpha",
					"rightmenurounded155_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_165:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded165_t_alpha",
					"rightmenurounded165_tl_alpha",
					"rightmenurounded165_l_alpha",
					"rightmenurounded165_b_alpha",
					"rightmenurounded165_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_175:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded175_t_alpha",
					"rightmenurounded175_tl_alpha",
					"rightmenurounded175_l_alpha",
					"rightmenurounded175_b_alpha",
					"rightmenurounded175_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		case MENU_RIGHT_185:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded185_t_alpha",
					"rightmenurounded185_tl_alpha",
					"rightmenurounded185_l_alpha",
					"rightmenurounded185_b_alpha",
					"rightmenurounded185_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		// Last right size, with the rightmenurounded195_ prefix.
		case MENU_RIGHT_195:
			menuRightRoundedBorderBuilder.setResources(
					"rightmenurounded195_t_alpha",
					"rightmenurounded195_tl_alpha",
					"rightmenurounded195_l_alpha",
					"rightmenurounded195_b_alpha",
					"rightmenurounded195_bl_alpha");
			result = menuRightRoundedBorderBuilder;
			break;
		// The top builder's five names are _r, _br, _l, _b, _bl; none ends in _t, _tl or _tr. This
		// order differs from all three other rounded menu builders, so a call cannot be copied
		// between directions unchanged.
		case MENU_TOP_15:
			// MENU_TOP_15 passes topmenurounded15_ names.
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded15_r_alpha",
					"topmenurounded15_br_alpha",
					"topmenurounded15_l_alpha",
					"topmenurounded15_b_alpha",
					"topmenurounded15_bl_alpha");
			// The top builder is returned, shared by the nineteen MENU_TOP ids.
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_25:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded25_r_alpha",
					"topmenurounded25_br_alpha",
					"topmenurounded25_l_alpha",
					"topmenurounded25_b_alpha",
					"topmenurounded25_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_35:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded35_r_alpha",
					"topmenurounded35_br_alpha",
					"topmenurounded35_l_alpha",
					"topmenurounded35_b_alpha",
					"topmenurounded35_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_45:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded45_r_alpha",
					"topmenurounded45_br_alpha",
					"topmenurounded45_l_alpha",
					"topmenurounded45_b_alpha",
					"topmenurounded45_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_55:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded55_r_alpha",
					"topmenurounded55_br_alpha",
					"topmenurounded55_l_alpha",
					"topmenurounded55_b_alpha",
					"topmenurounded55_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_65:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded65_r_alpha",
					"topmenurounded65_br_alpha",
					"topmenurounded65_l_alpha",
					"topmenurounded65_b_alpha",
					"topmenurounded65_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_75:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded75_r_alpha",
					"topmenurounded75_br_alpha",
					"topmenurounded75_l_alpha",
					"topmenurounded75_b_alpha",
					"topmenurounded75_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_85:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded85_r_alpha",
					"topmenurounded85_br_alpha",
					"topmenurounded85_l_alpha",
					"topmenurounded85_b_alpha",
					"topmenurounded85_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_95:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded95_r_alpha",
					"topmenurounded95_br_alpha",
					"topmenurounded95_l_alpha",
					"topmenurounded95_b_alpha",
					"topmenurounded95_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_105:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded105_r_alpha",
					"topmenurounded105_br_alpha",
					"topmenurounded105_l_alpha",
					"topmenurounded105_b_alpha",
					"topmenurounded105_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		// MENU_TOP_115 passes topmenurounded115_ names in the same five slots.
		case MENU_TOP_115:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded115_r_alpha",
					"topmenurounded115_br_alpha",
					"topmenurounded115_l_alpha",
					"topmenurounded115_b_alpha",
					"topmenurounded115_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_125:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded125_r_alpha",
					"topmenurounded125_br_alpha",
					"topmenurounded125_l_alpha",
					"topmenurounded125_b_alpha",
					"topmenurounded125_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_135:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded135_r_alpha",
					"topmenurounded135_br_alpha",
					"topmenurounded135_l_alpha",
					"topmenurounded135_b_alpha",
					"topmenurounded135_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_145:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded145_r_alpha",
					"topmenurounded145_br_alpha",
					"topmenurounded145_l_alpha",
					"topmenurounded145_b_alpha",
					"topmenurounded145_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_155:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded155_r_alpha",
					"topmenurounded155_br_alpha",
					"topmenurounded155_l_alpha",
					"topmenurounded155_b_alpha",
					"topmenurounded155_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_165:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded165_r_alpha",
					"topmenurounded165_br_alpha",
					"topmenurounded165_l_alpha",
					"topmenurounded165_b_alpha",
					"topmenurounded165_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_175:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded175_r_alpha",
					"topmenurounded175_br_alpha",
					"topmenurounded175_l_alpha",
					"topmenurounded175_b_alpha",
					"topmenurounded175_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		case MENU_TOP_185:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded185_r_alpha",
					"topmenurounded185_br_alpha",
					"topmenurounded185_l_alpha",
					"topmenurounded185_b_alpha",
					"topmenurounded185_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		// Last top size, with the topmenurounded195_ prefix.
		case MENU_TOP_195:
			menuTopRoundedBorderBuilder.setResources(
					"topmenurounded195_r_alpha",
					"topmenurounded195_br_alpha",
					"topmenurounded195_l_alpha",
					"topmenurounded195_b_alpha",
					"topmenurounded195_bl_alpha");
			result = menuTopRoundedBorderBuilder;
			break;
		// Only two names, _r then _l. The builder receives them by position, so their order must
		// match its parameters.
		case MENU_VERTICAL:
			menuVerticalBorderBuilder.setResources(
					"menuverticalrounded_r_alpha",
					"menuverticalrounded_l_alpha");
			result = menuVerticalBorderBuilder;
			break;
		// Two names, _t then _b, passed to the horizontal builder by position.
		case MENU_HORIZONTAL:
			menuHorizontalBorderBuilder.setResources(
					"menuhorizontalrounded_t_alpha",
					"menuhorizontalrounded_b_alpha");
			result = menuHorizontalBorderBuilder;
			break;
		// The three news header ids go back to the default builder's eight names plus id.
		// NEWS_HEADER_R and NEWS_HEADER_L use the newsheaderright_ and newsheaderleft_ prefixes.
		case NEWS_HEADER:
			defaultBorderBuilder.setResources(
					"newsheader_tl_alpha", "newsheader_tr_alpha",
					"newsheader_br_alpha", "newsheader_bl_alpha",
					"newsheader_t_alpha", "newsheader_r_alpha",
					"newsheader_b_alpha", "newsheader_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case NEWS_HEADER_R:
			defaultBorderBuilder.setResources(
					"newsheaderright_tl_alpha", "newsheaderright_tr_alpha",
					"newsheaderright_br_alpha", "newsheaderright_bl_alpha",
					"newsheaderright_t_alpha", "newsheaderright_r_alpha",
					"newsheaderright_b_alpha", "newsheaderright_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case NEWS_HEADER_L:
			defaultBorderBuilder.setResources(
					"newsheaderleft_tl_alpha", "newsheaderleft_tr_alpha",
					"newsheaderleft_br_alpha", "newsheaderleft_bl_alpha",
					"newsheaderleft_t_alpha", "newsheaderleft_r_alpha",
					"newsheaderleft_b_alpha", "newsheaderleft_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The neon builder takes sixteen names plus the id. The first eight end in _alpha and the
		// last eight are the same names without _alpha. Both halves run in the order _t, _tr, _r,
		// _br, _b, _bl, _l, _tl, which differs from the order used by the default and amxElite
		// builders, so arguments copied between builder types must be reordered.
		case NEON_ACTIVE_F:
			// The first _alpha name here is neon75_f_t_alpha and the ninth argument is neon75_f_t,
			// its counterpart without the suffix.
			neonBorderBuilder.setResources("neon75_f_t_alpha",
					"neon75_f_tr_alpha", "neon75_f_r_alpha",
					"neon75_f_br_alpha", "neon75_f_b_alpha",
					"neon75_f_bl_alpha", "neon75_f_l_alpha",
					"neon75_f_tl_alpha", "neon75_f_t", "neon75_f_tr",
					"neon75_f_r", "neon75_f_br", "neon75_f_b", "neon75_f_bl",
					"neon75_f_l", "neon75_f_tl", id);
			result = neonBorderBuilder;
			break;
		// The N variant swaps _f for _n throughout, giving neon75_n_ names.
		case NEON_ACTIVE_N:
			neonBorderBuilder.setResources("neon75_n_t_alpha",
					"neon75_n_tr_alpha", "neon75_n_r_alpha",
					"neon75_n_br_alpha", "neon75_n_b_alpha",
					"neon75_n_bl_alpha", "neon75_n_l_alpha",
					"neon75_n_tl_alpha", "neon75_n_t", "neon75_n_tr",
					"neon75_n_r", "neon75_n_br", "neon75_n_b", "neon75_n_bl",
					"neon75_n_l", "neon75_n_tl", id);
			result = neonBorderBuilder;
			break;
		// The _L variants use neon150_ where the plain variants use neon75_. As before, _f marks
		// the F ids and _n the N ids.
		case NEON_ACTIVE_F_L:
			neonBorderBuilder.setResources("neon150_f_t_alpha",
					"neon150_f_tr_alpha", "neon150_f_r_alpha",
					"neon150_f_br_alpha", "neon150_f_b_alpha",
					"neon150_f_bl_alpha", "neon150_f_l_alpha",
					"neon150_f_tl_alpha", "neon150_f_t", "neon150_f_tr",
					"neon150_f_r", "neon150_f_br", "neon150_f_b",
					"neon150_f_bl", "neon150_f_l", "neon150_f_tl", id);
			result = neonBorderBuilder;
			break;
		// NEON_ACTIVE_N_L passes neon150_n_ names in the same sixteen slots.
		case NEON_ACTIVE_N_L:
			neonBorderBuilder.setResources("neon150_n_t_alpha",
					"neon150_n_tr_alpha", "neon150_n_r_alpha",
					"neon150_n_br_alpha", "neon150_n_b_alpha",
					"neon150_n_bl_alpha", "neon150_n_l_alpha",
					"neon150_n_tl_alpha", "neon150_n_t", "neon150_n_tr",
					"neon150_n_r", "neon150_n_br", "neon150_n_b",
					"neon150_n_bl", "neon150_n_l", "neon150_n_tl", id);
			result = neonBorderBuilder;
			break;
		// The inactive neon ids use pipe prefixes instead: pipe50_ for NEON_INACTIVE_S and
		// pipe100_ for NEON_INACTIVE_L.
		case NEON_INACTIVE_S:
			neonBorderBuilder.setResources("pipe50_t_alpha",
					"pipe50_tr_alpha", "pipe50_r_alpha", "pipe50_br_alpha",
					"pipe50_b_alpha", "pipe50_bl_alpha", "pipe50_l_alpha",
					"pipe50_tl_alpha", "pipe50_t", "pipe50_tr", "pipe50_r",
					"pipe50_br", "pipe50_b", "pipe50_bl", "pipe50_l",
					"pipe50_tl", id);
			result = neonBorderBuilder;
			break;
		case NEON_INACTIVE_L:
			neonBorderBuilder.setResources("pipe100_t_alpha",
					"pipe100_tr_alpha", "pipe100_r_alpha", "pipe100_br_alpha",
					"pipe100_b_alpha", "pipe100_bl_alpha", "pipe100_l_alpha",
					"pipe100_tl_alpha", "pipe100_t", "pipe100_tr",
					"pipe100_r", "pipe100_br", "pipe100_b", "pipe100_bl",
					"pipe100_l", "pipe100_tl", id);
			result = neonBorderBuilder;
			break;
		// Oval ids carry their dimensions in the constant name, and the prefix repeats them with h
		// or v in front. OVAL_H60x30 uses hoval60x30_ and OVAL_V30x60 uses voval30x60_.
		case OVAL_H60x30:
			defaultBorderBuilder.setResources("hoval60x30_tl_alpha",
					"hoval60x30_tr_alpha", "hoval60x30_br_alpha",
					"hoval60x30_bl_alpha", "hoval60x30_t_alpha",
					"hoval60x30_r_alpha", "hoval60x30_b_alpha",
					"hoval60x30_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// OVAL_H100x50 passes hoval100x50_ names to the default builder along with its id.
		case OVAL_H100x50:
			defaultBorderBuilder.setResources("hoval100x50_tl_alpha",
					"hoval100x50_tr_alpha", "hoval100x50_br_alpha",
					"hoval100x50_bl_alpha", "hoval100x50_t_alpha",
					"hoval100x50_r_alpha", "hoval100x50_b_alpha",
					"hoval100x50_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case OVAL_H150x75:
			defaultBorderBuilder.setResources("hoval150x75_tl_alpha",
					"hoval150x75_tr_alpha", "hoval150x75_br_alpha",
					"hoval150x75_bl_alpha", "hoval150x75_t_alpha",
					"hoval150x75_r_alpha", "hoval150x75_b_alpha",
					"hoval150x75_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case OVAL_H200x100:
			defaultBorderBuilder.setResources("hoval200x100_tl_alpha",
					"hoval200x100_tr_alpha", "hoval200x100_br_alpha",
					"hoval200x100_bl_alpha", "hoval200x100_t_alpha",
					"hoval200x100_r_alpha", "hoval200x100_b_alpha",
					"hoval200x100_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// OVAL_V100x200 is listed before the smaller vertical ovals; as with every case here, that
		// order does not affect dispatch.
		case OVAL_V100x200:
			defaultBorderBuilder.setResources("voval100x200_tl_alpha",
					"voval100x200_tr_alpha", "voval100x200_br_alpha",
					"voval100x200_bl_alpha", "voval100x200_t_alpha",
					"voval100x200_r_alpha", "voval100x200_b_alpha",
					"voval100x200_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case OVAL_V30x60:
			defaultBorderBuilder.setResources("voval30x60_tl_alpha",
					"voval30x60_tr_alpha", "voval30x60_br_alpha",
					"voval30x60_bl_alpha", "voval30x60_t_alpha",
					"voval30x60_r_alpha", "voval30x60_b_alpha",
					"voval30x60_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case OVAL_V50x100:
			defaultBorderBuilder.setResources("voval50x100_tl_alpha",
					"voval50x100_tr_alpha", "voval50x100_br_alpha",
					"voval50x100_bl_alpha", "voval50x100_t_alpha",
					"voval50x100_r_alpha", "voval50x100_b_alpha",
					"voval50x100_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The last oval case, with voval75x150_ names; all eight oval ids use the default builder.
		case OVAL_V75x150:
			defaultBorderBuilder.setResources("voval75x150_tl_alpha",
					"voval75x150_tr_alpha", "voval75x150_br_alpha",
					"voval75x150_bl_alpha", "voval75x150_t_alpha",
					"voval75x150_r_alpha", "voval75x150_b_alpha",
					"voval75x150_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The only case that uses the custom frame builder. Like the amxElite calls, its eight
		// names have no _alpha suffix and no id is passed.
		case CUSTOM:
			customFrameBorderBuilder.setResources("customframe_tl",
					"customframe_tr", "customframe_br", "customframe_bl",
					"customframe_t", "customframe_r", "customframe_b",
					"customframe_l");
			result = customFrameBorderBuilder;
			break;
		// HELP_DOWN and HELP_DOWN_REVERSED differ only in prefix: helpdown_ for the first and
		// helpdown2_ for the reversed id.
		case HELP_DOWN:
			defaultBorderBuilder.setResources("helpdown_tl_alpha",
					"helpdown_tr_alpha", "helpdown_br_alpha",
					"helpdown_bl_alpha", "helpdown_t_alpha",
					"helpdown_r_alpha", "helpdown_b_alpha",
					"helpdown_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		case HELP_DOWN_REVERSED:
			defaultBorderBuilder.setResources("helpdown2_tl_alpha",
					"helpdown2_tr_alpha", "helpdown2_br_alpha",
					"helpdown2_bl_alpha", "helpdown2_t_alpha",
					"helpdown2_r_alpha", "helpdown2_b_alpha",
					"helpdown2_l_alpha", id);
			result = defaultBorderBuilder;
			break;
		// The SMART_BUBBLED and SMART_SQUARED ids also go to the neon builder with the same
		// sixteen-name layout and trailing id. They overwrite whatever a NEON case last set there,
		// and the reverse is also true.
		case SMART_BUBBLED_SMALL:
			neonBorderBuilder.setResources("aqua_t_alpha", "aqua_tr_alpha",
					"aqua_r_alpha", "aqua_br_alpha", "aqua_b_alpha",
					"aqua_bl_alpha", "aqua_l_alpha", "aqua_tl_alpha",
					"aqua_t", "aqua_tr", "aqua_r", "aqua_br", "aqua_b",
					"aqua_bl", "aqua_l", "aqua_tl", id);
			result = neonBorderBuilder;
			break;
		case SMART_BUBBLED_MEDIUM:
			neonBorderBuilder.setResources("aquasmall_t_alpha",
					"aquasmall_tr_alpha", "aquasmall_r_alpha",
					"aquasmall_br_alpha", "aquasmall_b_alpha",
					"aquasmall_bl_alpha", "aquasmall_l_alpha",
					"aquasmall_tl_alpha", "aquasmall_t", "aquasmall_tr",
					"aquasmall_r", "aquasmall_br", "aquasmall_b",
					"aquasmall_bl", "aquasmall_l", "aquasmall_tl", id);
			result = neonBorderBuilder;
			break;
		case SMART_BUBBLED_LARGE:
			neonBorderBuilder.setResources("aquamed_t_alpha",
					"aquamed_tr_alpha", "aquamed_r_alpha",
					"aquamed_br_alpha", "aquamed_b_alpha",
					"aquamed_bl_alpha", "aquamed_l_alpha",
					"aquamed_tl_alpha", "aquamed_t", "aquamed_tr",
					"aquamed_r", "aquamed_br", "aquamed_b", "aquamed_bl",
					"aquamed_l", "aquamed_tl", id);
			result = neonBorderBuilder;
			break;
		case SMART_BUBBLED_VERY_LARGE:
			neonBorderBuilder.setResources("aqualarge_t_alpha",
					"aqualarge_tr_alpha", "aqualarge_r_alpha",
					"aqualarge_br_alpha", "aqualarge_b_alpha",
					"aqualarge_bl_alpha", "aqualarge_l_alpha",
					"aqualarge_tl_alpha", "aqualarge_t", "aqualarge_tr",
					"aqualarge_r", "aqualarge_br", "aqualarge_b",
					"aqualarge_bl", "aqualarge_l", "aqualarge_tl", id);
			result = neonBorderBuilder;
			break;
		// The squared sets use sbsquaredsmall_, sbsquaredmed_ and sbsquaredlarge_ for SMALL,
		// MEDIUM and LARGE. Each passes eight _alpha names and then the same eight without the
		// suffix.
		case SMART_SQUARED_SMALL:
			neonBorderBuilder.setResources("sbsquaredsmall_t_alpha",
					"sbsquaredsmall_tr_alpha", "sbsquaredsmall_r_alpha",
					"sbsquaredsmall_br_alpha", "sbsquaredsmall_b_alpha",
					"sbsquaredsmall_bl_alpha", "sbsquaredsmall_l_alpha",
					"sbsquaredsmall_tl_alpha", "sbsquaredsmall_t",
					"sbsquaredsmall_tr", "sbsquaredsmall_r",
					"sbsquaredsmall_br", "sbsquaredsmall_b",
					"sbsquaredsmall_bl", "sbsquaredsmall_l",
					"sbsquaredsmall_tl", id);
			result = neonBorderBuilder;
			break;
		case SMART_SQUARED_MEDIUM:
			neonBorderBuilder.setResources("sbsquaredmed_t_alpha",
					"sbsquaredmed_tr_alpha", "sbsquaredmed_r_alpha",
					"sbsquaredmed_br_alpha", "sbsquaredmed_b_alpha",
					"sbsquaredmed_bl_alpha", "sbsquaredmed_l_alpha",
					"sbsquaredmed_tl_alpha", "sbsquaredmed_t",
					"sbsquaredmed_tr", "sbsquaredmed_r", "sbsquaredmed_br",
					"sbsquaredmed_b", "sbsquaredmed_bl", "sbsquaredmed_l",
					"sbsquaredmed_tl", id);
			result = neonBorderBuilder;
			break;
		case SMART_SQUARED_LARGE:
			neonBorderBuilder.setResources("sbsquaredlarge_t_alpha",
					"sbsquaredlarge_tr_alpha", "sbsquaredlarge_r_alpha",
					"sbsquaredlarge_br_alpha", "sbsquaredlarge_b_alpha",
					"sbsquaredlarge_bl_alpha", "sbsquaredlarge_l_alpha",
					"sbsquaredlarge_tl_alpha", "sbsquaredlarge_t",
					"sbsquaredlarge_tr", "sbsquaredlarge_r",
					"sbsquaredlarge_br", "sbsquaredlarge_b",
					"sbsquaredlarge_bl", "sbsquaredlarge_l",
					"sbsquaredlarge_tl", id);
			result = neonBorderBuilder;
			break;
		// Any BorderID that has no case above ends up here, including a constant added to the enum
		// without a matching case. No builder is touched, so the setup of every shared builder
		// stays as the last matched call left it.
		default:
			// Reassigns the initial null explicitly; the caller then receives null exactly as for
			// a null Border.
			result = null;
			break;
		}
		// Returns the shared builder prepared for this id, or null. The caller must check for null
		// before calling assembleBorder or assembleBorderMask on it.
		return result;
	}
}
