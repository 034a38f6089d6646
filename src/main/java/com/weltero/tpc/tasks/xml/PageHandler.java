/*
 * Builds one PageModel, with its buttons, states and page flips, from the SAX events of a page
 * document, and resolves colour, border and text effect names through the palettes passed to the
 * constructor. startElement creates the page, button, sr and pf objects and reads their
 * attributes. characters writes each child tag's text into the innermost open object, and
 * endElement attaches states and flips to the open button or to the page and adds finished buttons
 * to the page. Buttons flagged above popup are held back and appended after the other children in
 * endDocument. Under an externalButtons tag, each closed page with children is also kept by id.
 */
package com.weltero.tpc.tasks.xml;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.tp4.model.enums.Feedback;
import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.tp4.model.enums.LevelControl;
import com.weltero.tpc.tp4.model.enums.LevelFunction;
import com.weltero.tpc.tp4.model.enums.PageFlipType;
import com.weltero.tpc.tp4.model.enums.PopupAnimation;
import com.weltero.tpc.tp4.model.enums.TouchStyle;
import com.weltero.tpc.tp4.model.info.BorderPalette;
import com.weltero.tpc.tp4.model.info.ColorPalette;
import com.weltero.tpc.tp4.model.info.PageFlip;
import com.weltero.tpc.tp4.model.info.TextEffect;
import com.weltero.tpc.tp4.model.info.TextEffectPalette;
import com.weltero.tpc.tp4.render.cursor.Cursor;
import com.weltero.tpc.tp4.render.slider.Slider;
import com.weltero.tpc.utils.StringUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse page and button settings
 */
public final class PageHandler extends DefaultHandler {

    /**
     * Actual parse stage
     */
    private String elementName;

    /**
     * Parsed page
     */
    private PageModel pageModelBean;

    /**
     * Parsed button
     */
    private ButtonModel buttonModel;

    /**
     * Parsed state
     */
    private StateModel state;

    /**
     * Parsed page flip
     */
    private PageFlip pageFlip;

    /**
     * Set from the unicode attribute of the open te or cm tag; when true, the joined text goes
     * through StringUtils.convertUnicode when the tag closes.
     */
    private boolean unicodeText;
    /**
     * Text of the open te, cm or op tag, joined across character chunks and used when the tag
     * closes.
     */
    private StringBuilder textBuffer;
    /**
     * di attribute of the open ac tag, or null; the ac text reads it once and then clears it, so
     * it cannot carry over to a later ac.
     */
    private Integer animationId;
    /**
     * Set when an externalButtons tag opens and cleared only by startDocument, so every page that
     * closes after it can go into externalButtonPages.
     */
    private boolean isParsingExternal;

    /**
     * Pages that have at least one child, kept in page id order; a later page with the same id
     * replaces the earlier entry.
     */
    private final TreeMap<Integer, PageModel> externalButtonPages = new TreeMap<Integer, PageModel>();
    /**
     * Buttons whose vp text was 1, kept apart until endDocument so they come after every regular
     * child.
     */
    private final ArrayList<ButtonModel> abovePopupButtons = new ArrayList<ButtonModel>();

    /**
     * Lookups for the colour, text effect and border names found in cc, sc, cb, cf, ct, ec, et and
     * bs text.
     */
    private final ColorPalette colorPalette;
    private final TextEffectPalette textEffects;
    private final BorderPalette borderPalette;
    /**
     * pp text meaning no password, which is stored as 0.
     */
    public static final String NONE = "none";
    /**
     * dr text that sets the horizontal bargraph flag; any other text sets it false.
     */
    public static final String HORIZONTAL = "horizontal";
    /**
     * Value that turns on the flag-style tags and attributes; any other text, "true" included,
     * reads as false.
     */
    public static final String STRING_ONE = "1";

    public PageHandler(ColorPalette colorPalette, BorderPalette borderPalette, TextEffectPalette textEffects) {
        this.colorPalette = colorPalette;
        this.textEffects = textEffects;
        this.borderPalette = borderPalette;
    }

    public TreeMap<Integer, PageModel> getExternalButtonPages() {
        return externalButtonPages;
    }

    /**
     * The page most recently opened, or null before any page tag.
     */
    public PageModel getPageModelBean() {
        return pageModelBean;
    }

    @Override
    public void startDocument() throws SAXException {
        // Resets per-document state so the handler can be reused; pageModelBean is not reset here
        // and is replaced at the next page tag.
        externalButtonPages.clear();
        abovePopupButtons.clear();
        buttonModel = null;
        state = null;
        pageFlip = null;
        unicodeText = false;
        textBuffer = null;
        animationId = null;
        isParsingExternal = false;
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // correct runs before the above-popup buttons are added, so it only sees the regular
        // children.
        pageModelBean.correct();
        pageModelBean.getChildren().addAll(abovePopupButtons);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        elementName = localName;
        if ("externalButtons".equals(elementName)) {
            isParsingExternal = true;
        } else if ("page".equals(elementName)) {
            pageModelBean = new PageModel();
            int popupType = 0;
            for (int i = 0; i < atts.getLength(); i++) {
                // popupType ends as 2 whenever popupType="subpage" is present, whatever the order:
                // if that attribute comes first, the type check is skipped because the value is no
                // longer 0. With type="subpage" alone it is 1, and with neither it is 0.
                if (popupType == 0 && "type".equals(atts.getLocalName(i)) && "subpage".equals(atts.getValue(i))) {
                    popupType = 1;
                }
                if ("popupType".equals(atts.getLocalName(i)) && "subpage".equals(atts.getValue(i))) {
                    popupType = 2;
                }
            }
            pageModelBean.setPopupType(popupType);
        } else if ("button".equals(elementName)) {
            buttonModel = new ButtonModel();
            // The page's pageID and name must already have been read, because they are copied into
            // the button when it opens.
            buttonModel.setParent(getPageModelBean().getId());
            buttonModel.setParentName(getPageModelBean().getName());
            for (int i = 0; i < atts.getLength(); i++) {
                if ("type".equals(atts.getLocalName(i))) {
                    buttonModel.setButtonType(ButtonType.parse(atts.getValue(i)));
                }
            }
        } else if ("sr".equals(elementName)) {
            state = new StateModel();
            for (int i = 0; i < atts.getLength(); i++) {
                if ("number".equals(atts.getLocalName(i))) {
                    state.setNumber(Integer.valueOf(atts.getValue(i)));
                }
            }
        } else if ("pf".equals(elementName)) {
            pageFlip = new PageFlip();
            for (int i = 0; i < atts.getLength(); i++) {
                if ("type".equals(atts.getLocalName(i))) {
                    pageFlip.type = PageFlipType.parse(atts.getValue(i));
                }
            }
        } else if ("te".equals(elementName)) {
            for (int i = 0; i < atts.getLength(); i++) {
                if ("unicode".equals(atts.getLocalName(i))) {
                    // Only the exact value 1 enables unicode conversion; the flag stays set until
                    // a te or cm with text closes.
                    unicodeText = STRING_ONE.equals(atts.getValue(i));
                }
            }
        } else if ("cm".equals(elementName)) {
            for (int i = 0; i < atts.getLength(); i++) {
                if ("unicode".equals(atts.getLocalName(i))) {
                    unicodeText = STRING_ONE.equals(atts.getValue(i));
                }
            }
        } else if ("bm".equals(elementName)) {
            for (int i = 0; i < atts.getLength(); i++) {
                if ("dynamic".equals(atts.getLocalName(i))) {
                    // This bm must sit inside an sr, because the dynamic flag goes straight to the
                    // open state.
                    state.setBitmapDynamic(STRING_ONE.equals(atts.getValue(i)));
                }
            }
        } else if ("ac".equals(elementName)) {
            for (int i = 0; i < atts.getLength(); i++) {
                if ("di".equals(atts.getLocalName(i))) {
                    // parseInt throws on a non-numeric di; when the attribute is absent,
                    // animationId keeps its previous value, which is null after any earlier ac
                    // text.
                    animationId = Integer.parseInt(atts.getValue(i));
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("button".equals(localName)) {
            // correct runs before the above-popup check, so the placement uses the button's final
            // settings.
            buttonModel.correct();
            if (buttonModel.isAbovePopup()) {
                abovePopupButtons.add(buttonModel);
            } else {
                pageModelBean.getChildren().add(buttonModel);
            }
            buttonModel = null;
        }
        if ("sr".equals(localName)) {
            // An sr inside a button belongs to that button; one directly under the page becomes a
            // page state.
            if (buttonModel != null) {
                buttonModel.addState(state);
            } else {
                pageModelBean.addState(state);
            }
            state = null;
        }
        if ("pf".equals(localName)) {
            // A pf outside any button is read and then dropped.
            if (buttonModel != null) {
                buttonModel.addPageFlip(pageFlip);
            }
            pageFlip = null;
        }
        // textBuffer stays null when the tag had no text, so an empty te or cm adds nothing and
        // leaves unicodeText as it was.
        if (("cm".equals(localName) || "te".equals(localName)) && textBuffer != null) {
            String text = unicodeText ? StringUtils.convertUnicode(textBuffer.toString()) : textBuffer.toString();
            if ("cm".equals(localName)) {
                buttonModel.getCommands().add(text);
            } else {
                state.setText(text);
            }
            unicodeText = false;
            textBuffer = null;
        }
        if ("op".equals(localName) && textBuffer != null) {
            // Each op tag adds one string entry.
            buttonModel.getStrings().add(textBuffer.toString());
            textBuffer = null;
        }
        // Only pages under externalButtons that gained at least one child are kept.
        if (isParsingExternal && "page".equals(localName) && !pageModelBean.getChildren().isEmpty()) {
            externalButtonPages.put(pageModelBean.getId(), pageModelBean);
        }
        // Whitespace after a closing tag is then ignored by characters, since no branch matches
        // null.
        elementName = null;
    }

    /**
     * Joins a chunk of te, cm or op text; the buffer stays null while the tag has no text.
     */
    private void appendText(String characters) {
        if (textBuffer == null) {
            textBuffer = new StringBuilder();
        }
        textBuffer.append(characters);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is not trimmed, so numeric values with surrounding whitespace throw
        // NumberFormatException. SAX may deliver one text node in several calls, and each call is
        // handled on its own, except te, cm and op text, which is joined until the tag closes.
        String characters = String.valueOf(ch, start, length);
        // Each branch matches the innermost open tag. Page tags write to pageModelBean, which must
        // already exist. Button and state tags are ignored while no button or state is open.
        if ("pageID".equals(elementName)) {
            pageModelBean.setId(Integer.valueOf(characters));
        } else if ("name".equals(elementName)) {
            pageModelBean.setName(characters);
        } else if ("left".equals(elementName)) {
            pageModelBean.setX(Integer.valueOf(characters));
        } else if ("top".equals(elementName)) {
            pageModelBean.setY(Integer.valueOf(characters));
        } else if ("width".equals(elementName)) {
            pageModelBean.setWidth(Integer.valueOf(characters));
        } else if ("height".equals(elementName)) {
            pageModelBean.setHeight(Integer.valueOf(characters));
        } else if ("group".equals(elementName)) {
            pageModelBean.setGroup(characters);
        } else if ("resetPos".equals(elementName)) {
            pageModelBean.setResetPos(STRING_ONE.equals(characters));
        } else if ("modal".equals(elementName)) {
            pageModelBean.setModal(STRING_ONE.equals(characters));
        } else if ("showEffect".equals(elementName)) {
            pageModelBean.setShowEffect(PopupAnimation.parse(Integer.valueOf(characters)));
        } else if ("showTime".equals(elementName)) {
            // Stored as the text value times 100, so 5 gives 500; hideTime, nu/ru, nd/rd, lu, ld
            // and at are scaled the same way.
            pageModelBean.setShowTime(Integer.valueOf(characters) * 100);
        } else if ("showLocX".equals(elementName)) {
            pageModelBean.setShowLocX(Integer.valueOf(characters));
        } else if ("showLocY".equals(elementName)) {
            pageModelBean.setShowLocY(Integer.valueOf(characters));
        } else if ("hideLocX".equals(elementName)) {
            pageModelBean.setHideLocX(Integer.valueOf(characters));
        } else if ("hideLocY".equals(elementName)) {
            pageModelBean.setHideLocY(Integer.valueOf(characters));
        } else if ("hideEffect".equals(elementName)) {
            pageModelBean.setHideEffect(PopupAnimation.parse(Integer.valueOf(characters)));
        } else if ("hideTime".equals(elementName)) {
            pageModelBean.setHideTime(Integer.valueOf(characters) * 100);
        } else if ("timeout".equals(elementName)) {
            pageModelBean.setTimeout(Integer.valueOf(characters));
        } else if ("address".equals(elementName)) {
            // Short.valueOf accepts only -32768 to 32767, so larger codes and ports throw
            // NumberFormatException.
            pageModelBean.setAddressCode(Short.valueOf(characters));
        } else if ("addressPort".equals(elementName)) {
            pageModelBean.setAddressPort(Short.valueOf(characters));
        } else if ("channel".equals(elementName)) {
            pageModelBean.setChannelCode(Short.valueOf(characters));
        } else if ("channelPort".equals(elementName)) {
            pageModelBean.setChannelPort(Short.valueOf(characters));
        } else if ("hs".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setTouchStyle(TouchStyle.parse(characters));
            }
        } else if ("na".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setName(characters);
            }
        } else if ("bi".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setId(Integer.valueOf(characters));
            }
        } else if ("dt".equals(elementName)) {
            if (buttonModel != null) {
                // Only the exact text "multiple" enables multi-line; anything else sets it false.
                buttonModel.setMultiLine("multiple".equals(characters));
            }
        } else if ("stateCount".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setStateCount(Integer.valueOf(characters));
            }
        } else if ("nu".equals(elementName) || "ru".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setAnimTimeUp(Integer.valueOf(characters) * 100);
            }
        } else if ("nd".equals(elementName) || "rd".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setAnimTimeDown(Integer.valueOf(characters) * 100);
            }
        } else if ("ar".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setAutoRepeat(STRING_ONE.equals(characters));
            }
        } else if ("cd".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setCursor(Cursor.parse(characters));
            }
        } else if ("cc".equals(elementName)) {
            if (buttonModel != null) {
                // Colour names are resolved through the palette when they are read, so the palette
                // must already hold them when parsing starts.
                buttonModel.setCursorColor(colorPalette.getColor(characters));
            }
        } else if ("lt".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setX(Integer.valueOf(characters));
            }
        } else if ("tp".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setY(Integer.valueOf(characters));
            }
        } else if ("wt".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setWidth(Integer.valueOf(characters));
            }
        } else if ("ht".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setHeight(Integer.valueOf(characters));
            }
        } else if ("vp".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setAbovePopup(STRING_ONE.equals(characters));
            }
        } else if ("dr".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setDirHorBargraph(HORIZONTAL.equals(characters));
            }
        } else if ("ri".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setRangeInvert(STRING_ONE.equals(characters));
            }
        } else if ("ji".equals(elementName) && buttonModel != null && state == null) {
            buttonModel.setRangeAuxInvert(STRING_ONE.equals(characters));
        } else if ("ap".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setAddressPort(Short.valueOf(characters));
            }
        } else if ("ad".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setAddressCode(Short.valueOf(characters));
            }
        } else if ("cp".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setChannelPort(Short.valueOf(characters));
            }
        } else if ("ch".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setChannelCode(Short.valueOf(characters));
            }
        } else if ("lf".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setLevelFunction(LevelFunction.parse(characters));
            }
        } else if ("vt".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setLevelControlType(LevelControl.parse(characters));
            }
        } else if ("lv".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setLevelCode(Short.valueOf(characters));
            }
        } else if ("lp".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setLevelPort(Short.valueOf(characters));
            }
        } else if ("va".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setLevelControlValue(Integer.valueOf(characters));
            }
        } else if ("rv".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setLevelControlRepeatTime(Integer.valueOf(characters));
            }
        } else if ("rl".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setRangeLow(Integer.valueOf(characters));
            }
        } else if ("rh".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setRangeHigh(Integer.valueOf(characters));
            }
        } else if ("pp".equals(elementName)) {
            if (buttonModel != null) {
                // "none" becomes 0 and any other text is parsed as a number, so "2" gives 2 and
                // "abc" throws.
                buttonModel.setPasswordProtection(NONE.equals(characters) ? 0 : Integer.parseInt(characters));
            }
        } else if ("pc".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setPassChar(characters);
            }
        } else if ("lu".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setRangeUpTime(Integer.parseInt(characters) * 100);
            }
        } else if ("ld".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setRangeDownTime(Integer.parseInt(characters) * 100);
            }
        } else if ("rn".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setRangeDragIncrement(Integer.valueOf(characters));
            }
        } else if ("co".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setCommandPort(Short.valueOf(characters));
            }
        } else if ("cm".equals(elementName)) {
            // Only the first matching branch runs, so this later cm branch is reached only when
            // none of the earlier tag names matched.
            if (buttonModel != null) {
                // The text is joined and stored when cm closes, where the flag is cleared so it
                // cannot carry over to a later te or cm. Each cm tag adds one more command entry.
                appendText(characters);
            }
        } else if ("op".equals(elementName)) {
            if (buttonModel != null) {
                appendText(characters);
            }
        } else if ("fb".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setFeedback(Feedback.parse(characters));
            }
        } else if ("sd".equals(elementName)) {
            // sd means the state's sound inside an sr and the button's slider otherwise.
            if (state != null) {
                state.setSound(characters);
            } else if (buttonModel != null) {
                buttonModel.setSlider(Slider.parse(characters));
            }
        } else if ("sc".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setSliderColor(colorPalette.getColor(characters));
            }
        } else if ("da".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setDisabled(STRING_ONE.equals(characters));
            }
        } else if ("hd".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setHidden(STRING_ONE.equals(characters));
            }
        } else if ("bm".equals(elementName)) {
            if (state != null) {
                state.setBitmapName(characters);
            }
        } else if ("mi".equals(elementName)) {
            if (state != null) {
                state.setChameleonImageName(characters);
            }
        } else if ("sb".equals(elementName)) {
            if (state != null) {
                state.setScaledToFit(STRING_ONE.equals(characters));
            }
        } else if ("jb".equals(elementName)) {
            if (state != null) {
                // jb holds a numeric code that is parsed before the Justification lookup, so
                // non-numeric text throws.
                state.setBitmapJustification(Justification.parse(Integer.parseInt(characters)));
            }
        } else if ("bx".equals(elementName)) {
            if (state != null) {
                state.setBitmapX(Integer.valueOf(characters));
            }
        } else if ("by".equals(elementName)) {
            if (state != null) {
                state.setBitmapY(Integer.valueOf(characters));
            }
        } else if ("ii".equals(elementName)) {
            if (state != null) {
                state.setIconSlot(Integer.parseInt(characters));
            }
        } else if ("ji".equals(elementName)) {
            if (state != null) {
                // Reached for ji only when a state is open or no button is open, because the
                // earlier ji branch takes the button-only case.
                state.setIconJustification(Justification.parse(Integer.valueOf(characters)));
            }
        } else if ("ix".equals(elementName)) {
            if (state != null) {
                state.setIconX(Integer.valueOf(characters));
            }
        } else if ("iy".equals(elementName)) {
            if (state != null) {
                state.setIconY(Integer.valueOf(characters));
            }
        } else if ("bs".equals(elementName)) {
            if (state != null) {
                // Border names are looked up in the border palette; the false flag is passed
                // through unchanged for every state.
                state.setBorder(borderPalette.getBorderByName(characters, false));
            }
        } else if ("cb".equals(elementName)) {
            if (state != null) {
                state.setBorderColor(colorPalette.getColor(characters));
            }
        } else if ("cf".equals(elementName)) {
            if (state != null) {
                state.setFillColor(colorPalette.getColor(characters));
            }
        } else if ("ct".equals(elementName)) {
            if (state != null) {
                state.setTextColor(colorPalette.getColor(characters));
            }
        } else if ("ec".equals(elementName)) {
            if (state != null) {
                state.setTextEffectColor(colorPalette.getColor(characters));
            }
        } else if ("fi".equals(elementName)) {
            if (state != null) {
                state.setFontIndex(Integer.valueOf(characters));
            }
        } else if ("te".equals(elementName)) {
            if (state != null) {
                appendText(characters);
            }
        } else if ("ww".equals(elementName)) {
            if (state != null) {
                state.setTextWordWrapped(STRING_ONE.equals(characters));
            }
        } else if ("jt".equals(elementName)) {
            if (state != null) {
                state.setTextJustification(Justification.parse(Integer.valueOf(characters)));
            }
        } else if ("tx".equals(elementName)) {
            if (state != null) {
                state.setTextX(Integer.valueOf(characters));
            }
        } else if ("ty".equals(elementName)) {
            if (state != null) {
                state.setTextY(Integer.valueOf(characters));
            }
        } else if ("et".equals(elementName)) {
            if (state != null) {
                // Text effects are found by name in the palette, and the result is stored as
                // returned.
                TextEffect textEffect = textEffects.get(characters);
                state.setTextEffect(textEffect);
            }
        } else if ("do".equals(elementName)) {
            if (state != null) {
                state.setStringDrawOrder(characters);
            }
        } else if ("oo".equals(elementName)) {
            if (state != null) {
                // Opacity is scaled to a fraction of 255, so 255 gives 1.0 and 128 gives about
                // 0.502.
                state.setOpacity(Integer.valueOf(characters) / 255f);
            }
        } else if ("pf".equals(elementName)) {
            // pageFlip is never null here, because elementName is pf only between the pf open,
            // which creates it, and the next tag event.
            pageFlip.value = characters;
        } else if ("ac".equals(elementName)) {
            if (buttonModel != null) {
                // The ac text is combined with the di attribute read at the ac open, which may be
                // null; animationId is then cleared even when no button is open.
                buttonModel.setPageFlipAnimationId(AnimationParseHelper.parse(characters, animationId));
            }
            animationId = null;
        } else if ("at".equals(elementName)) {
            if (buttonModel != null) {
                buttonModel.setPageFlipAnimationTime(Integer.valueOf(characters) * 100);
            }
        } else if ("mt".equals(elementName)) {
            if (buttonModel != null) {
                // Integer.valueOf throws on non-numeric text, which ends the parse.
                buttonModel.setMaxTextLength(Integer.valueOf(characters));
            }
        }
    }
}
