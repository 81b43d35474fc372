/*
 * Binds the activity_fullscreen layout to typed fields: its FrameLayout root, a Button, a TextView
 * and a LinearLayout. Both inflate overloads inflate the layout and pass the root to bind, which
 * is the only caller of the private constructor. bind looks each view up by id and either returns
 * a binding with every field set or throws, naming the first id it could not find.
 */
package uni.dcloud.io.uniplugin_richalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uni.dcloud.io.uniplugin_richalert.R;

public final class ActivityFullscreenBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;


    @NonNull
    public final Button dummyButton;


    @NonNull
    public final TextView fullscreenContent;


    @NonNull
    public final LinearLayout fullscreenContentControls;

    private ActivityFullscreenBinding(@NonNull FrameLayout rootView,
                                      @NonNull Button dummyButton, @NonNull TextView fullscreenContent,
                                      @NonNull LinearLayout fullscreenContentControls) {
        this.rootView = rootView;
        this.dummyButton = dummyButton;
        this.fullscreenContent = fullscreenContent;
        this.fullscreenContentControls = fullscreenContentControls;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }


    @NonNull
    public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }


    @NonNull
    public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so the inflater returns the layout root rather than the parent; a
        // non-null parent still supplies layout params, and attaching is done by the addView
        // below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_fullscreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static ActivityFullscreenBinding bind(@NonNull View rootView) {

        int id;
        // id is set before each lookup so that a break leaves it naming the view that was not
        // found, and every later lookup is skipped.
        missingId:
        {
            id = R.id.dummy_button;
            Button dummyButton = rootView.findViewById(id);
            if (dummyButton == null) {
                break missingId;
            }

            id = R.id.fullscreen_content;
            TextView fullscreenContent = rootView.findViewById(id);
            if (fullscreenContent == null) {
                break missingId;
            }

            id = R.id.fullscreen_content_controls;
            LinearLayout fullscreenContentControls = rootView.findViewById(id);
            if (fullscreenContentControls == null) {
                break missingId;
            }

            // The cast requires a FrameLayout root; any other root type throws ClassCastException
            // here.
            return new ActivityFullscreenBinding((FrameLayout) rootView, dummyButton, fullscreenContent,
                    fullscreenContentControls);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here keeps every @NonNull field non-null, since no binding is ever built with a
        // missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
