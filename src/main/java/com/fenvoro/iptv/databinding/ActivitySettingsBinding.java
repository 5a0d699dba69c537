/*
 * Binds the settings screen's layout to typed view references so the screen can reach every
 * control without repeated id lookups. Either inflate overload creates the view tree from the
 * settings layout and hands its root to bind, and bind may also be called directly on a tree that
 * already exists. bind looks up every required child by id, stops at the first one it cannot find
 * and throws, and otherwise passes all views to the private constructor. The resulting object
 * keeps those references in final fields and exposes the root through getRoot.
 */
package com.fenvoro.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fenvoro.iptv.R;

/**
 * Instances hold nothing except references into one view tree, each set once in the constructor
 * and never changed. A binding therefore stays tied to the tree it was built from, and a freshly
 * inflated layout needs a new binding from bind or inflate.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and typed as FrameLayout because bind casts the given root view to FrameLayout;
   * callers reach it only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Action buttons; the object is only built once each of these ids resolves to a non-null view,
   * so none of them is ever null here.
   */
  @NonNull
  public final MaterialButton btnAddPlayer;

  @NonNull
  public final MaterialButton btnBackGenerali;

  @NonNull
  public final MaterialButton btnClearCache;

  @NonNull
  public final MaterialButton btnRefreshEpg;

  @NonNull
  public final MaterialButton btnSaveEpg;

  @NonNull
  public final MaterialButton btnSaveFormato;

  @NonNull
  public final MaterialButton btnSaveGenerali;

  @NonNull
  public final MaterialButton btnSaveParental;

  @NonNull
  public final MaterialButton btnSavePlayer;

  /**
   * Declared as TextView rather than MaterialButton, so only the TextView API is available on it
   * through this field, although a click listener can still be set on it like on any View.
   */
  @NonNull
  public final TextView btnSettingsBack;

  @NonNull
  public final MaterialButton btnStartSpeedtest;

  /**
   * Check boxes for the boolean settings; reading or setting their checked state is left to the
   * screen that owns this binding.
   */
  @NonNull
  public final CheckBox cbAutoCache;

  @NonNull
  public final CheckBox cbAutoNextEpisode;

  @NonNull
  public final CheckBox cbAutoStart;

  @NonNull
  public final CheckBox cbBlockAdult;

  @NonNull
  public final CheckBox cbBlockPurchase;

  @NonNull
  public final CheckBox cbEpgEnabled;

  @NonNull
  public final CheckBox cbEpgOnChannelList;

  @NonNull
  public final CheckBox cbEpgOnPlayer;

  @NonNull
  public final CheckBox cbParentalEnabled;

  @NonNull
  public final CheckBox cbPip;

  @NonNull
  public final CheckBox cbShowEpg;

  @NonNull
  public final CheckBox cbShowGuide;

  @NonNull
  public final CheckBox cbSubtitles;

  /**
   * Text inputs; their contents are read as Editable text through the EditText API, and this class
   * applies no format or length rule to them.
   */
  @NonNull
  public final EditText etParentalPin;

  @NonNull
  public final EditText etUserAgent;

  /**
   * A LinearLayout the screen can fill or read at run time; this class only holds the reference
   * and adds no children.
   */
  @NonNull
  public final LinearLayout layoutExternalPlayers;

  /**
   * Menu entries typed as TextView; like the other fields they are looked up by id in bind and
   * never searched for again.
   */
  @NonNull
  public final TextView menuControlloGenitori;

  @NonNull
  public final TextView menuFormatoStream;

  @NonNull
  public final TextView menuGenerali;

  @NonNull
  public final TextView menuGuidaTv;

  @NonNull
  public final TextView menuPlayer;

  @NonNull
  public final TextView menuSpeedtest;

  /**
   * Progress indicator for the speed test; this class does not set its visibility or progress.
   */
  @NonNull
  public final ProgressBar progressSpeedtest;

  /**
   * Section containers typed as ScrollView, except the speed test section below, which is a
   * LinearLayout, so code handling all sections together can rely only on what the two types
   * share.
   */
  @NonNull
  public final ScrollView sectionControlloGenitori;

  @NonNull
  public final ScrollView sectionFormatoStream;

  @NonNull
  public final ScrollView sectionGenerali;

  @NonNull
  public final ScrollView sectionGuidaTv;

  @NonNull
  public final ScrollView sectionPlayer;

  @NonNull
  public final LinearLayout sectionSpeedtest;

  /**
   * A FrameLayout found by id beneath the root, distinct from rootView even though both have the
   * same type.
   */
  @NonNull
  public final FrameLayout settingsContent;

  /**
   * Drop-down selectors; adapters and selection listeners are not attached here and must be set by
   * the owning screen before the spinners show any entries.
   */
  @NonNull
  public final Spinner spinnerAutoNext;

  @NonNull
  public final Spinner spinnerEpgInterval;

  @NonNull
  public final Spinner spinnerHistoryLimit;

  @NonNull
  public final Spinner spinnerLanguage;

  @NonNull
  public final Spinner spinnerLiveFormat;

  @NonNull
  public final Spinner spinnerPlayer;

  @NonNull
  public final Spinner spinnerRecentLimit;

  @NonNull
  public final Spinner spinnerSeriesFormat;

  @NonNull
  public final Spinner spinnerVodFormat;

  /**
   * Status and result labels; their text is written by the owning screen, not by this class.
   */
  @NonNull
  public final TextView tvDownloadSpeed;

  @NonNull
  public final TextView tvEpgStatus;

  @NonNull
  public final TextView tvPing;

  @NonNull
  public final TextView tvSpeedtestStatus;

  @NonNull
  public final TextView tvUploadSpeed;

  /**
   * Private so instances come only from bind, which has already checked every view. Many
   * parameters share a type, so swapping two of the same type in a call would still compile yet
   * bind the wrong view to a field; the argument order in bind must stay the same as this
   * parameter order.
   */
  private ActivitySettingsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnAddPlayer, @NonNull MaterialButton btnBackGenerali,
      @NonNull MaterialButton btnClearCache, @NonNull MaterialButton btnRefreshEpg,
      @NonNull MaterialButton btnSaveEpg, @NonNull MaterialButton btnSaveFormato,
      @NonNull MaterialButton btnSaveGenerali, @NonNull MaterialButton btnSaveParental,
      @NonNull MaterialButton btnSavePlayer, @NonNull TextView btnSettingsBack,
      @NonNull MaterialButton btnStartSpeedtest, @NonNull CheckBox cbAutoCache,
      @NonNull CheckBox cbAutoNextEpisode, @NonNull CheckBox cbAutoStart,
      @NonNull CheckBox cbBlockAdult, @NonNull CheckBox cbBlockPurchase,
      @NonNull CheckBox cbEpgEnabled, @NonNull CheckBox cbEpgOnChannelList,
      @NonNull CheckBox cbEpgOnPlayer, @NonNull CheckBox cbParentalEnabled,
      @NonNull CheckBox cbPip, @NonNull CheckBox cbShowEpg, @NonNull CheckBox cbShowGuide,
      @NonNull CheckBox cbSubtitles, @NonNull EditText etParentalPin, @NonNull EditText etUserAgent,
      @NonNull LinearLayout layoutExternalPlayers, @NonNull TextView menuControlloGenitori,
      @NonNull TextView menuFormatoStream, @NonNull TextView menuGenerali,
      @NonNull TextView menuGuidaTv, @NonNull TextView menuPlayer, @NonNull TextView menuSpeedtest,
      @NonNull ProgressBar progressSpeedtest, @NonNull ScrollView sectionControlloGenitori,
      @NonNull ScrollView sectionFormatoStream, @NonNull ScrollView sectionGenerali,
      @NonNull ScrollView sectionGuidaTv, @NonNull ScrollView sectionPlayer,
      @NonNull LinearLayout sectionSpeedtest, @NonNull FrameLayout settingsContent,
      @NonNull Spinner spinnerAutoNext, @NonNull Spinner spinnerEpgInterval,
      @NonNull Spinner spinnerHistoryLimit, @NonNull Spinner spinnerLanguage,
      @NonNull Spinner spinnerLiveFormat, @NonNull Spinner spinnerPlayer,
      @NonNull Spinner spinnerRecentLimit, @NonNull Spinner spinnerSeriesFormat,
      @NonNull Spinner spinnerVodFormat, @NonNull TextView tvDownloadSpeed,
      @NonNull TextView tvEpgStatus, @NonNull TextView tvPing, @NonNull TextView tvSpeedtestStatus,
      @NonNull TextView tvUploadSpeed) {
    // Plain one-to-one field assignments; no view is checked or altered here, because bind has
    // already rejected any missing one.
    this.rootView = rootView;
    this.btnAddPlayer = btnAddPlayer;
    this.btnBackGenerali = btnBackGenerali;
    this.btnClearCache = btnClearCache;
    this.btnRefreshEpg = btnRefreshEpg;
    this.btnSaveEpg = btnSaveEpg;
    this.btnSaveFormato = btnSaveFormato;
    this.btnSaveGenerali = btnSaveGenerali;
    this.btnSaveParental = btnSaveParental;
    this.btnSavePlayer = btnSavePlayer;
    this.btnSettingsBack = btnSettingsBack;
    this.btnStartSpeedtest = btnStartSpeedtest;
    this.cbAutoCache = cbAutoCache;
    this.cbAutoNextEpisode = cbAutoNextEpisode;
    this.cbAutoStart = cbAutoStart;
    this.cbBlockAdult = cbBlockAdult;
    this.cbBlockPurchase = cbBlockPurchase;
    this.cbEpgEnabled = cbEpgEnabled;
    this.cbEpgOnChannelList = cbEpgOnChannelList;
    this.cbEpgOnPlayer = cbEpgOnPlayer;
    this.cbParentalEnabled = cbParentalEnabled;
    this.cbPip = cbPip;
    this.cbShowEpg = cbShowEpg;
    this.cbShowGuide = cbShowGuide;
    this.cbSubtitles = cbSubtitles;
    this.etParentalPin = etParentalPin;
    this.etUserAgent = etUserAgent;
    this.layoutExternalPlayers = layoutExternalPlayers;
    this.menuControlloGenitori = menuControlloGenitori;
    this.menuFormatoStream = menuFormatoStream;
    this.menuGenerali = menuGenerali;
    this.menuGuidaTv = menuGuidaTv;
    this.menuPlayer = menuPlayer;
    this.menuSpeedtest = menuSpeedtest;
    this.progressSpeedtest = progressSpeedtest;
    this.sectionControlloGenitori = sectionControlloGenitori;
    this.sectionFormatoStream = sectionFormatoStream;
    this.sectionGenerali = sectionGenerali;
    this.sectionGuidaTv = sectionGuidaTv;
    this.sectionPlayer = sectionPlayer;
    this.sectionSpeedtest = sectionSpeedtest;
    this.settingsContent = settingsContent;
    this.spinnerAutoNext = spinnerAutoNext;
    this.spinnerEpgInterval = spinnerEpgInterval;
    this.spinnerHistoryLimit = spinnerHistoryLimit;
    this.spinnerLanguage = spinnerLanguage;
    this.spinnerLiveFormat = spinnerLiveFormat;
    this.spinnerPlayer = spinnerPlayer;
    this.spinnerRecentLimit = spinnerRecentLimit;
    this.spinnerSeriesFormat = spinnerSeriesFormat;
    this.spinnerVodFormat = spinnerVodFormat;
    this.tvDownloadSpeed = tvDownloadSpeed;
    this.tvEpgStatus = tvEpgStatus;
    this.tvPing = tvPing;
    this.tvSpeedtestStatus = tvSpeedtestStatus;
    this.tvUploadSpeed = tvUploadSpeed;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers can pass the result to
   * setContentView or use FrameLayout methods without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for the common case of an activity content view: it passes no parent and no
   * attachment, so the layout attributes on the root element are not resolved into LayoutParams
   * until the view is added somewhere.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the settings layout and optionally adds it to parent. When attachToParent is true,
   * parent must be non-null, because it is dereferenced directly and a null parent would end in a
   * NullPointerException.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that inflate returns the layout's own root rather than parent. Parent
    // is still given so the root's layout attributes become LayoutParams fitted to parent. Passing
    // true instead would return parent, which bind would then try to cast to FrameLayout and
    // search as if it were the settings root.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attachment is done by hand after inflation so that root, not parent, is what reaches bind
    // below.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attachment, so a layout missing a view will already sit in parent
    // when bind throws.
    return bind(root);
  }

  /**
   * Resolves every required child of rootView by id and builds the binding. rootView must itself
   * be a FrameLayout, or the cast at the final return throws ClassCastException. A child found
   * with the right id but the wrong class fails at its own assignment with ClassCastException, not
   * with the missing-view error below.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one ends the block and is reported.
    int id;
    // The labeled block replaces one exit per view: every failed lookup breaks to the code after
    // the block, and the only normal way out is the return at its end.
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the id that failed.
      // For example, if cbPip were absent, the twenty lookups before it would succeed, id would
      // hold R.id.cbPip, and the message would name that resource.
      id = R.id.btnAddPlayer;
      // findChildViewById searches below rootView for a view with this id and returns null when
      // none exists; that null is the only condition that triggers the break.
      MaterialButton btnAddPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPlayer == null) {
        break missingId;
      }

      id = R.id.btnBackGenerali;
      MaterialButton btnBackGenerali = ViewBindings.findChildViewById(rootView, id);
      if (btnBackGenerali == null) {
        break missingId;
      }

      id = R.id.btnClearCache;
      MaterialButton btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.btnRefreshEpg;
      MaterialButton btnRefreshEpg = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshEpg == null) {
        break missingId;
      }

      id = R.id.btnSaveEpg;
      MaterialButton btnSaveEpg = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveEpg == null) {
        break missingId;
      }

      id = R.id.btnSaveFormato;
      MaterialButton btnSaveFormato = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveFormato == null) {
        break missingId;
      }

      id = R.id.btnSaveGenerali;
      MaterialButton btnSaveGenerali = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveGenerali == null) {
        break missingId;
      }

      id = R.id.btnSaveParental;
      MaterialButton btnSaveParental = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveParental == null) {
        break missingId;
      }

      id = R.id.btnSavePlayer;
      MaterialButton btnSavePlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePlayer == null) {
        break missingId;
      }

      id = R.id.btnSettingsBack;
      // Looked up as TextView, so any TextView subclass, including a MaterialButton, placed under
      // this id in the layout satisfies the check.
      TextView btnSettingsBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsBack == null) {
        break missingId;
      }

      id = R.id.btnStartSpeedtest;
      MaterialButton btnStartSpeedtest = ViewBindings.findChildViewById(rootView, id);
      if (btnStartSpeedtest == null) {
        break missingId;
      }

      id = R.id.cbAutoCache;
      CheckBox cbAutoCache = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoCache == null) {
        break missingId;
      }

      id = R.id.cbAutoNextEpisode;
      CheckBox cbAutoNextEpisode = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoNextEpisode == null) {
        break missingId;
      }

      id = R.id.cbAutoStart;
      CheckBox cbAutoStart = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoStart == null) {
        break missingId;
      }

      id = R.id.cbBlockAdult;
      CheckBox cbBlockAdult = ViewBindings.findChildViewById(rootView, id);
      if (cbBlockAdult == null) {
        break missingId;
      }

      id = R.id.cbBlockPurchase;
      CheckBox cbBlockPurchase = ViewBindings.findChildViewById(rootView, id);
      if (cbBlockPurchase == null) {
        break missingId;
      }

      id = R.id.cbEpgEnabled;
      CheckBox cbEpgEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbEpgEnabled == null) {
        break missingId;
      }

      id = R.id.cbEpgOnChannelList;
      CheckBox cbEpgOnChannelList = ViewBindings.findChildViewById(rootView, id);
      if (cbEpgOnChannelList == null) {
        break missingId;
      }

      id = R.id.cbEpgOnPlayer;
      CheckBox cbEpgOnPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cbEpgOnPlayer == null) {
        break missingId;
      }

      id = R.id.cbParentalEnabled;
      CheckBox cbParentalEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbParentalEnabled == null) {
        break missingId;
      }

      id = R.id.cbPip;
      CheckBox cbPip = ViewBindings.findChildViewById(rootView, id);
      if (cbPip == null) {
        break missingId;
      }

      id = R.id.cbShowEpg;
      CheckBox cbShowEpg = ViewBindings.findChildViewById(rootView, id);
      if (cbShowEpg == null) {
        break missingId;
      }

      id = R.id.cbShowGuide;
      CheckBox cbShowGuide = ViewBindings.findChildViewById(rootView, id);
      if (cbShowGuide == null) {
        break missingId;
      }

      id = R.id.cbSubtitles;
      CheckBox cbSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (cbSubtitles == null) {
        break missingId;
      }

      id = R.id.etParentalPin;
      EditText etParentalPin = ViewBindings.findChildViewById(rootView, id);
      if (etParentalPin == null) {
        break missingId;
      }

      id = R.id.etUserAgent;
      EditText etUserAgent = ViewBindings.findChildViewById(rootView, id);
      if (etUserAgent == null) {
        break missingId;
      }

      id = R.id.layoutExternalPlayers;
      // Only the container's presence is checked here; whatever children it holds at this point
      // are not inspected.
      LinearLayout layoutExternalPlayers = ViewBindings.findChildViewById(rootView, id);
      if (layoutExternalPlayers == null) {
        break missingId;
      }

      id = R.id.menuControlloGenitori;
      TextView menuControlloGenitori = ViewBindings.findChildViewById(rootView, id);
      if (menuControlloGenitori == null) {
        break missingId;
      }

      id = R.id.menuFormatoStream;
      TextView menuFormatoStream = ViewBindings.findChildViewById(rootView, id);
      if (menuFormatoStream == null) {
        break missingId;
      }

      id = R.id.menuGenerali;
      TextView menuGenerali = ViewBindings.findChildViewById(rootView, id);
      if (menuGenerali == null) {
        break missingId;
      }

      id = R.id.menuGuidaTv;
      TextView menuGuidaTv = ViewBindings.findChildViewById(rootView, id);
      if (menuGuidaTv == null) {
        break missingId;
      }

      id = R.id.menuPlayer;
      TextView menuPlayer = ViewBindings.findChildViewById(rootView, id);
      if (menuPlayer == null) {
        break missingId;
      }

      id = R.id.menuSpeedtest;
      TextView menuSpeedtest = ViewBindings.findChildViewById(rootView, id);
      if (menuSpeedtest == null) {
        break missingId;
      }

      id = R.id.progressSpeedtest;
      ProgressBar progressSpeedtest = ViewBindings.findChildViewById(rootView, id);
      if (progressSpeedtest == null) {
        break missingId;
      }

      id = R.id.sectionControlloGenitori;
      ScrollView sectionControlloGenitori = ViewBindings.findChildViewById(rootView, id);
      if (sectionControlloGenitori == null) {
        break missingId;
      }

      id = R.id.sectionFormatoStream;
      ScrollView sectionFormatoStream = ViewBindings.findChildViewById(rootView, id);
      if (sectionFormatoStream == null) {
        break missingId;
      }

      id = R.id.sectionGenerali;
      ScrollView sectionGenerali = ViewBindings.findChildViewById(rootView, id);
      if (sectionGenerali == null) {
        break missingId;
      }

      id = R.id.sectionGuidaTv;
      ScrollView sectionGuidaTv = ViewBindings.findChildViewById(rootView, id);
      if (sectionGuidaTv == null) {
        break missingId;
      }

      id = R.id.sectionPlayer;
      ScrollView sectionPlayer = ViewBindings.findChildViewById(rootView, id);
      if (sectionPlayer == null) {
        break missingId;
      }

      id = R.id.sectionSpeedtest;
      // Looked up as LinearLayout to match its field; a ScrollView under this id would fail the
      // assignment with ClassCastException.
      LinearLayout sectionSpeedtest = ViewBindings.findChildViewById(rootView, id);
      if (sectionSpeedtest == null) {
        break missingId;
      }

      id = R.id.settingsContent;
      // Searched for beneath rootView like the rest, so a root FrameLayout carrying this same id
      // would not by itself satisfy the lookup.
      FrameLayout settingsContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsContent == null) {
        break missingId;
      }

      id = R.id.spinnerAutoNext;
      Spinner spinnerAutoNext = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAutoNext == null) {
        break missingId;
      }

      id = R.id.spinnerEpgInterval;
      Spinner spinnerEpgInterval = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEpgInterval == null) {
        break missingId;
      }

      id = R.id.spinnerHistoryLimit;
      Spinner spinnerHistoryLimit = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHistoryLimit == null) {
        break missingId;
      }

      id = R.id.spinnerLanguage;
      Spinner spinnerLanguage = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLanguage == null) {
        break missingId;
      }

      id = R.id.spinnerLiveFormat;
      Spinner spinnerLiveFormat = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLiveFormat == null) {
        break missingId;
      }

      id = R.id.spinnerPlayer;
      Spinner spinnerPlayer = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPlayer == null) {
        break missingId;
      }

      id = R.id.spinnerRecentLimit;
      Spinner spinnerRecentLimit = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRecentLimit == null) {
        break missingId;
      }

      id = R.id.spinnerSeriesFormat;
      Spinner spinnerSeriesFormat = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSeriesFormat == null) {
        break missingId;
      }

      id = R.id.spinnerVodFormat;
      Spinner spinnerVodFormat = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVodFormat == null) {
        break missingId;
      }

      id = R.id.tvDownloadSpeed;
      TextView tvDownloadSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadSpeed == null) {
        break missingId;
      }

      id = R.id.tvEpgStatus;
      TextView tvEpgStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgStatus == null) {
        break missingId;
      }

      id = R.id.tvPing;
      TextView tvPing = ViewBindings.findChildViewById(rootView, id);
      if (tvPing == null) {
        break missingId;
      }

      id = R.id.tvSpeedtestStatus;
      TextView tvSpeedtestStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedtestStatus == null) {
        break missingId;
      }

      id = R.id.tvUploadSpeed;
      // Last required lookup; reaching the return after it means every view was found and none of
      // the constructor arguments is null.
      TextView tvUploadSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadSpeed == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only here, after all lookups have succeeded, so a root of
      // the wrong type is reported only once every child has been found. The arguments follow the
      // constructor's parameter order exactly.
      return new ActivitySettingsBinding((FrameLayout) rootView, btnAddPlayer, btnBackGenerali,
          btnClearCache, btnRefreshEpg, btnSaveEpg, btnSaveFormato, btnSaveGenerali, btnSaveParental,
          btnSavePlayer, btnSettingsBack, btnStartSpeedtest, cbAutoCache, cbAutoNextEpisode,
          cbAutoStart, cbBlockAdult, cbBlockPurchase, cbEpgEnabled, cbEpgOnChannelList,
          cbEpgOnPlayer, cbParentalEnabled, cbPip, cbShowEpg, cbShowGuide, cbSubtitles, etParentalPin,
          etUserAgent, layoutExternalPlayers, menuControlloGenitori, menuFormatoStream, menuGenerali,
          menuGuidaTv, menuPlayer, menuSpeedtest, progressSpeedtest, sectionControlloGenitori,
          sectionFormatoStream, sectionGenerali, sectionGuidaTv, sectionPlayer, sectionSpeedtest,
          settingsContent, spinnerAutoNext, spinnerEpgInterval, spinnerHistoryLimit, spinnerLanguage,
          spinnerLiveFormat, spinnerPlayer, spinnerRecentLimit, spinnerSeriesFormat, spinnerVodFormat,
          tvDownloadSpeed, tvEpgStatus, tvPing, tvSpeedtestStatus, tvUploadSpeed);
    }
    // Reached only through a break, so id is always the last id tried. getResourceName turns it
    // into the full name in package:type/entry form, which makes the message readable without
    // looking up the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, so a caller that wants to recover from an incomplete
    // layout must catch that type; the binding is never partly built.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
