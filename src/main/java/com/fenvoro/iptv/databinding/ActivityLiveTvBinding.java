/*
 * Gives typed access to the eleven required child views of the activity_live_tv layout under a
 * LinearLayout root, among them a SurfaceView. Callers obtain an instance from an inflate overload
 * or from bind with an existing root, and the inflate path always finishes in bind. bind fails
 * fast with a NullPointerException naming the first absent id, so every field of a returned
 * instance is non-null and stays fixed for the binding's life.
 */
package com.fenvoro.iptv.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvoro.iptv.R;

public final class ActivityLiveTvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout layoutEpg;

  @NonNull
  public final FrameLayout previewContainer;

  /**
   * A SurfaceView is required here; bind rejects a view of another type under previewSurface with
   * ClassCastException.
   */
  @NonNull
  public final SurfaceView previewSurface;

  @NonNull
  public final ProgressBar progressPreview;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final TextView tvFullscreenHint;

  @NonNull
  public final TextView tvNoEpg;

  @NonNull
  public final TextView tvPreviewChannel;

  /**
   * Private, so instances come only from bind, which has already null-checked each argument.
   */
  private ActivityLiveTvBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull EditText etSearch, @NonNull LinearLayout layoutEpg,
      @NonNull FrameLayout previewContainer, @NonNull SurfaceView previewSurface,
      @NonNull ProgressBar progressPreview, @NonNull RecyclerView rvCategories,
      @NonNull RecyclerView rvChannels, @NonNull TextView tvFullscreenHint,
      @NonNull TextView tvNoEpg, @NonNull TextView tvPreviewChannel) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.etSearch = etSearch;
    this.layoutEpg = layoutEpg;
    this.previewContainer = previewContainer;
    this.previewSurface = previewSurface;
    this.progressPreview = progressPreview;
    this.rvCategories = rvCategories;
    this.rvChannels = rvChannels;
    this.tvFullscreenHint = tvFullscreenHint;
    this.tvNoEpg = tvNoEpg;
    this.tvPreviewChannel = tvPreviewChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on; with false the inflater returns the layout root, which bind
    // needs, rather than the parent.
    View root = inflater.inflate(R.layout.activity_live_tv, parent, false);
    // attachToParent true with a null parent fails here on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveTvBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // Because id is set before each lookup, breaking out leaves the missing view's id in it; with
    // previewSurface absent, btnBack through previewContainer are found, id holds
    // R.id.previewSurface, and the six later lookups are skipped.
    missingId: {
      id = R.id.btnBack;
      // Returns null when no view below rootView has this id, including when rootView is not a
      // ViewGroup at all.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.layoutEpg;
      LinearLayout layoutEpg = ViewBindings.findChildViewById(rootView, id);
      if (layoutEpg == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewSurface;
      SurfaceView previewSurface = ViewBindings.findChildViewById(rootView, id);
      if (previewSurface == null) {
        break missingId;
      }

      id = R.id.progressPreview;
      ProgressBar progressPreview = ViewBindings.findChildViewById(rootView, id);
      if (progressPreview == null) {
        break missingId;
      }

      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rvChannels;
      RecyclerView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.tvFullscreenHint;
      TextView tvFullscreenHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFullscreenHint == null) {
        break missingId;
      }

      id = R.id.tvNoEpg;
      TextView tvNoEpg = ViewBindings.findChildViewById(rootView, id);
      if (tvNoEpg == null) {
        break missingId;
      }

      id = R.id.tvPreviewChannel;
      TextView tvPreviewChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewChannel == null) {
        break missingId;
      }

      // Reached only if all eleven views were found; the root must be a LinearLayout or this cast
      // throws.
      return new ActivityLiveTvBinding((LinearLayout) rootView, btnBack, etSearch, layoutEpg,
          previewContainer, previewSurface, progressPreview, rvCategories, rvChannels,
          tvFullscreenHint, tvNoEpg, tvPreviewChannel);
    }
    // Resolves the id to its full resource name for the exception text, for example one ending in
    // id/previewSurface.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
