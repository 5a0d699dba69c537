/*
 * Binds the seven required child views of the activity_login layout, whose root must be a
 * FrameLayout, to typed final fields. inflate always routes through bind, and bind either returns
 * a fully populated instance or throws a NullPointerException naming the first missing id.
 */
package com.fenvoro.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvoro.iptv.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A TextView, not a Button, so the view under this id only needs to be a TextView or a subclass
   * of it.
   */
  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final ImageButton btnTogglePassword;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final ProgressBar progressLogin;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvVpnStatus;

  /**
   * Only bind constructs instances, after checking every view for null.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull TextView btnLogin,
      @NonNull ImageButton btnTogglePassword, @NonNull EditText etPassword,
      @NonNull EditText etUsername, @NonNull ProgressBar progressLogin, @NonNull TextView tvError,
      @NonNull TextView tvVpnStatus) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnTogglePassword = btnTogglePassword;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.progressLogin = progressLogin;
    this.tvError = tvError;
    this.tvVpnStatus = tvVpnStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes have no container to be resolved against,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns the inflated root, not the parent; attaching
    // is done below only on request.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // id tracks the view currently being looked up and names the missing one on a break; if
    // etPassword is absent, the message cites etPassword and the views from etUsername onward are
    // never checked.
    missingId: {
      id = R.id.btnLogin;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnTogglePassword;
      ImageButton btnTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePassword == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.progressLogin;
      ProgressBar progressLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressLogin == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvVpnStatus;
      TextView tvVpnStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVpnStatus == null) {
        break missingId;
      }

      // All seven views exist at this point; a root that is not a FrameLayout makes this cast
      // throw ClassCastException.
      return new ActivityLoginBinding((FrameLayout) rootView, btnLogin, btnTogglePassword,
          etPassword, etUsername, progressLogin, tvError, tvVpnStatus);
    }
    // getResourceName may itself throw Resources.NotFoundException if the id is unknown to the
    // root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
