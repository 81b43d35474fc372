/*
 * Binds the pd_platform_sdk_floatwindow_small layout: a LinearLayout root holding one required
 * ImageView. Either inflate overload inflates the layout and passes its root to bind, which finds
 * the ImageView by id and builds the binding, or throws if it is absent. The class holds
 * references only and changes no view.
 */
package uni.dcloud.io.uniplugin_richalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uni.dcloud.io.uniplugin_richalert.R;

public final class PdPlatformSdkFloatwindowSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView platformSdkFloatwindowSmallImageView;

  private PdPlatformSdkFloatwindowSmallBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView platformSdkFloatwindowSmallImageView) {
    this.rootView = rootView;
    this.platformSdkFloatwindowSmallImageView = platformSdkFloatwindowSmallImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdPlatformSdkFloatwindowSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdPlatformSdkFloatwindowSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the layout root that bind expects; attachToParent
    // true then adds it through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pd_platform_sdk_floatwindow_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdPlatformSdkFloatwindowSmallBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.platform_sdk_floatwindow_small_imageView;
      ImageView platformSdkFloatwindowSmallImageView = rootView.findViewById(id);
      if (platformSdkFloatwindowSmallImageView == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new PdPlatformSdkFloatwindowSmallBinding((LinearLayout) rootView,
          platformSdkFloatwindowSmallImageView);
    }
    // Reached only through the break; the message carries the full resource name of the missing
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
