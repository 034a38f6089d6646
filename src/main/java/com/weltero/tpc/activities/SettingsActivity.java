/*
 * Shows the settings headers loaded from an XML resource and keeps a current and parent header
 * pair, so a sub-screen can show a parent title that leads back up through activity meta-data. The
 * layout is multi-pane only when the screen is at least 600 dp wide; a narrower screen gets a
 * launch intent that opens EmptyFragment. Header switches made inside this class set
 * mInLocalHeaderSwitch, so the overridden switchToHeader keeps the pair. Any other switch clears
 * it. The pair survives recreation through the saved instance state.
 */
package com.weltero.tpc.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListAdapter;

import com.weltero.tpc.R;
import com.weltero.tpc.fragments.settings.EmptyFragment;
import com.weltero.tpc.preference.HeaderAdapter;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings activity.
 */
public final class SettingsActivity extends PreferenceActivity {
  /**
   * Meta-data keys that switchToParent reads from the manifest entry of the activity named by the
   * parent header.
   */
  private static final String META_DATA_KEY_FRAGMENT_CLASS =
      "settings.FRAGMENT_CLASS";
  private static final String META_DATA_KEY_PARENT_FRAGMENT_CLASS =
      "settings.PARENT_FRAGMENT_CLASS";
  private static final String META_DATA_KEY_PARENT_TITLE =
      "settings.PARENT_FRAGMENT_TITLE";
  private static final String SAVE_KEY_CURRENT_HEADER =
      "settings.CURRENT_HEADER";
  private static final String SAVE_KEY_PARENT_HEADER =
      "settings.PARENT_HEADER";

  /**
   * Kept across recreation by onSaveInstanceState and onCreate, and reset by switchToHeader when
   * the switch does not come from this class.
   */
  private PreferenceActivity.Header currentHeader;
  private PreferenceActivity.Header parentHeader;

  /**
   * Snapshot of the header list that setListAdapter wraps in HeaderAdapter.
   */
  private List<PreferenceActivity.Header> headers;
  /**
   * True only while this class itself drives a header switch, so switchToHeader keeps
   * currentHeader and parentHeader.
   */
  private boolean mInLocalHeaderSwitch;

  @Override
  public Intent getIntent() {
    Intent superIntent = super.getIntent();
    Intent intent = superIntent;

    // In single-pane mode a copy of the launch intent is returned that asks PreferenceActivity to
    // show EmptyFragment, with the original extras plus the original intent under "intent" as its
    // arguments; multi-pane gets the launch intent unchanged.
    if (!onIsMultiPane()) {
      intent = new Intent(superIntent);
      intent.putExtra(EXTRA_SHOW_FRAGMENT, EmptyFragment.class.getName());

      Bundle superArguments = superIntent.getExtras();
      Bundle arguments;
      if (superArguments != null) arguments = new Bundle(superArguments);
      else arguments = new Bundle();
      arguments.putParcelable("intent", superIntent);
      intent.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, arguments);
    }
    return intent;
  }

  @Override
  public boolean onIsMultiPane() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Width in dp, rounded: 1080 px at density 2.0 gives 540 dp (single pane), 1200 px at 2.0
    // gives 600 dp (multi-pane).
    float wdp = Math.round(metrics.widthPixels / metrics.density);
    return wdp >= 600;
  }

  @Override
  protected boolean isValidFragment(String fragmentName) {
    // Accepts only fragment classes in the same package as EmptyFragment.
    return fragmentName.startsWith(EmptyFragment.class.getPackage().getName() + ".");
  }

  @Override
  public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    loadHeadersFromResource(R.xml.settings_headers, target);
    headers = new ArrayList<PreferenceActivity.Header>(target);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The flag is set while super.onCreate runs, so an initial header switch made there keeps the
    // header that onGetInitialHeader just stored.
    mInLocalHeaderSwitch = true;
    super.onCreate(savedInstanceState);
    mInLocalHeaderSwitch = false;

    if (savedInstanceState != null) {
      currentHeader = savedInstanceState.getParcelable(SAVE_KEY_CURRENT_HEADER);
      parentHeader = savedInstanceState.getParcelable(SAVE_KEY_PARENT_HEADER);
      if (currentHeader != null) showBreadCrumbs(currentHeader.title, null);
    }
    // parentHeader can only be non-null here when it was restored from saved state; tapping the
    // parent title walks one level up.
    if (parentHeader != null) {
      setParentTitle(parentHeader.title, null, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switchToParent(parentHeader.fragment);
        }
      });
    }

    if (onIsMultiPane())
      getActionBar().setDisplayHomeAsUpEnabled(false);
  }

  /**
   * Looks up the activity named className and reads its meta-data to build a header. The fragment
   * class comes from that meta-data and the title is the activity label. It switches to the header
   * locally, then stores that activity's own parent from the same meta-data. It returns silently
   * when the name is null, the activity is not found or it has no meta-data.
   */
  private void switchToParent(String className) {
    if (className == null) {
      return;
    }
    final ComponentName componentName = new ComponentName(this, className);
    final PackageManager packageManager = getPackageManager();
    ActivityInfo parentInfo = null;
    try {
      parentInfo = packageManager.getActivityInfo(componentName,
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.w(e);
    }
    if (parentInfo == null || parentInfo.metaData == null) {
      return;
    }
    String fragmentClass = parentInfo.metaData.getString(META_DATA_KEY_FRAGMENT_CLASS);
    CharSequence fragmentTitle = parentInfo.loadLabel(packageManager);
    Header parentHeader = new Header();
    parentHeader.fragment = fragmentClass;
    parentHeader.title = fragmentTitle;
    currentHeader = parentHeader;
    switchToHeaderLocal(parentHeader);

    this.parentHeader = new Header();
    this.parentHeader.fragment = parentInfo.metaData.getString(META_DATA_KEY_PARENT_FRAGMENT_CLASS);
    this.parentHeader.title = parentInfo.metaData.getString(META_DATA_KEY_PARENT_TITLE);
  }

  private void switchToHeaderLocal(PreferenceActivity.Header header) {
    mInLocalHeaderSwitch = true;
    switchToHeader(header);
    mInLocalHeaderSwitch = false;
  }

  @Override
  public void switchToHeader(PreferenceActivity.Header header) {
    // Switches from outside this class, such as picking a header from the list, drop the stored
    // pair.
    if (!mInLocalHeaderSwitch) {
      currentHeader = null;
      parentHeader = null;
    }
    super.switchToHeader(header);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    boolean launchedFromHistory = (intent.getFlags()
        & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    // Nothing is switched for launches from recents, when headers are hidden or on a single pane;
    // otherwise the detail pane goes back to the initial header.
    if (launchedFromHistory || onIsHidingHeaders() || !onIsMultiPane()) {
      return;
    }
    switchToHeaderLocal(onGetInitialHeader());
  }

  @Override
  public Header onGetInitialHeader() {
    Header header = new Header();
    header.fragment = EmptyFragment.class.getName();
    header.title = getTitle();
    // Uses the overridden getIntent, so on a single pane these extras also carry the show-fragment
    // entries added there.
    header.fragmentArguments = getIntent().getExtras();
    currentHeader = header;
    return header;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Makes the header list rebuild on each resume, which calls onBuildHeaders again and refreshes
    // the headers snapshot.
    this.invalidateHeaders();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only non-null headers are written; onCreate then reads null for a missing key.
    if (currentHeader != null) outState.putParcelable(SAVE_KEY_CURRENT_HEADER,
        currentHeader);
    if (parentHeader != null) outState.putParcelable(SAVE_KEY_PARENT_HEADER,
        parentHeader);
  }

  @Override
  public void setListAdapter(ListAdapter adapter) {
    if (headers == null) {
      headers = new ArrayList<PreferenceActivity.Header>();
      // When the saved state provides the list of headers, onBuildHeaders is not called
      // Copy the list of Headers from the adapter, preserving their order:
      for (int i = 0; i < adapter.getCount(); i++) {
        Header header = (Header) adapter.getItem(i);
        headers.add(header);
      }
    }
    // The passed adapter only seeds headers when they are null; what is shown is always a
    // HeaderAdapter over the headers list.
    super.setListAdapter(new HeaderAdapter(SettingsActivity.this, headers));
  }
}
