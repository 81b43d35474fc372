/*
 * Binds the pd_floatball_dialog_layout layout to 32 typed, final view fields under a
 * RelativeLayout root: nine Buttons, six ImageViews, four RadioButtons, one RadioGroup, three
 * TextViews, one ListView, four RelativeLayouts and four LinearLayouts. Both inflate overloads
 * inflate the layout and hand its root to bind, which is the only path to the private constructor.
 * bind fetches every view by id in a fixed order and either returns a binding with all fields set
 * or throws, naming the first id it could not find. The class only holds references; it sets no
 * text, adapter or listener on any view.
 */
package uni.dcloud.io.uniplugin_richalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uni.dcloud.io.uniplugin_richalert.R;

public final class PdFloatballDialogLayoutBinding implements ViewBinding {

    /**
     * The inflated layout root; getRoot returns it, and bind casts the view it receives to
     * RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * First of four RadioButton fields along with highBitRb, lowBitRb and normalBitRb; bind does
     * not check that any of them sit inside sdkRg.
     */
    @NonNull
    public final RadioButton autoBitRb;

    /**
     * One of nine Button fields; like every field here it is final and non-null once the binding
     * exists.
     */
    @NonNull
    public final Button backButton;

    @NonNull
    public final ImageView backIv;

    @NonNull
    public final Button destopBt;

    @NonNull
    public final ImageView destopIv;

    @NonNull
    public final Button exitButton;

    /**
     * One of four RelativeLayout fields besides the root, along with menuRl, secondRl and thirdRl.
     */
    @NonNull
    public final RelativeLayout firstLineRl;

    /**
     * Typed LinearLayout, unlike firstLineRl, secondRl and thirdRl, which are RelativeLayout; the
     * view with id fourth_rl must really be a LinearLayout, or the typed lookup in bind throws
     * ClassCastException.
     */
    @NonNull
    public final LinearLayout fourthRl;

    @NonNull
    public final RadioButton highBitRb;

    @NonNull
    public final RadioButton lowBitRb;

    @NonNull
    public final Button menuBt;

    @NonNull
    public final ImageView menuIv;

    @NonNull
    public final RelativeLayout menuRl;

    @NonNull
    public final LinearLayout netspeedConfigLl;

    @NonNull
    public final RadioButton normalBitRb;

    @NonNull
    public final Button pasteButton;

    @NonNull
    public final ImageView pasteIv;

    /**
     * One of the three TextView fields, along with pdSdkDeviceName and pdSdkNetspeedIdName; bind
     * only fetches them and leaves their text as the layout set it.
     */
    @NonNull
    public final TextView pdSdkDeviceId;

    @NonNull
    public final TextView pdSdkDeviceName;

    @NonNull
    public final TextView pdSdkNetspeedIdName;

    /**
     * A ListView with no adapter shows no rows, and this class sets none.
     */
    @NonNull
    public final ListView phoneListview;

    @NonNull
    public final Button reboot;

    @NonNull
    public final ImageView rebootIv;

    @NonNull
    public final Button refrash;

    @NonNull
    public final LinearLayout screenConfigLl;

    /**
     * The only RadioGroup field; nothing here listens for changes to its checked state.
     */
    @NonNull
    public final RadioGroup sdkRg;

    @NonNull
    public final RelativeLayout secondRl;

    @NonNull
    public final Button showOtherDevice;

    @NonNull
    public final Button slienceBt;

    @NonNull
    public final ImageView slienceIm;

    @NonNull
    public final LinearLayout slienceLl;

    @NonNull
    public final RelativeLayout thirdRl;

    /**
     * Private, so instances come only from bind; the arguments follow the same alphabetical
     * field-name order as the lookups in bind, and each is stored unchanged.
     */
    private PdFloatballDialogLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull RadioButton autoBitRb, @NonNull Button backButton, @NonNull ImageView backIv,
            @NonNull Button destopBt, @NonNull ImageView destopIv, @NonNull Button exitButton,
            @NonNull RelativeLayout firstLineRl, @NonNull LinearLayout fourthRl,
            @NonNull RadioButton highBitRb, @NonNull RadioButton lowBitRb, @NonNull Button menuBt,
            @NonNull ImageView menuIv, @NonNull RelativeLayout menuRl,
            @NonNull LinearLayout netspeedConfigLl, @NonNull RadioButton normalBitRb,
            @NonNull Button pasteButton, @NonNull ImageView pasteIv, @NonNull TextView pdSdkDeviceId,
            @NonNull TextView pdSdkDeviceName, @NonNull TextView pdSdkNetspeedIdName,
            @NonNull ListView phoneListview, @NonNull Button reboot, @NonNull ImageView rebootIv,
            @NonNull Button refrash, @NonNull LinearLayout screenConfigLl, @NonNull RadioGroup sdkRg,
            @NonNull RelativeLayout secondRl, @NonNull Button showOtherDevice,
            @NonNull Button slienceBt, @NonNull ImageView slienceIm, @NonNull LinearLayout slienceLl,
            @NonNull RelativeLayout thirdRl) {
        this.rootView = rootView;
        this.autoBitRb = autoBitRb;
        this.backButton = backButton;
        this.backIv = backIv;
        this.destopBt = destopBt;
        this.destopIv = destopIv;
        this.exitButton = exitButton;
        this.firstLineRl = firstLineRl;
        this.fourthRl = fourthRl;
        this.highBitRb = highBitRb;
        this.lowBitRb = lowBitRb;
        this.menuBt = menuBt;
        this.menuIv = menuIv;
        this.menuRl = menuRl;
        this.netspeedConfigLl = netspeedConfigLl;
        this.normalBitRb = normalBitRb;
        this.pasteButton = pasteButton;
        this.pasteIv = pasteIv;
        this.pdSdkDeviceId = pdSdkDeviceId;
        this.pdSdkDeviceName = pdSdkDeviceName;
        this.pdSdkNetspeedIdName = pdSdkNetspeedIdName;
        this.phoneListview = phoneListview;
        this.reboot = reboot;
        this.rebootIv = rebootIv;
        this.refrash = refrash;
        this.screenConfigLl = screenConfigLl;
        this.sdkRg = sdkRg;
        this.secondRl = secondRl;
        this.showOtherDevice = showOtherDevice;
        this.slienceBt = slienceBt;
        this.slienceIm = slienceIm;
        this.slienceLl = slienceLl;
        this.thirdRl = thirdRl;
    }

    /**
     * Returns the exact view bind received, not a copy.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent, so the root is returned detached and without layout
     * params built from a parent.
     */
    @NonNull
    public static PdFloatballDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PdFloatballDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here so the inflater returns the layout root itself instead of
        // the parent; a non-null parent only supplies layout params, and the addView below does
        // the attaching, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.pd_floatball_dialog_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PdFloatballDialogLayoutBinding bind(@NonNull View rootView) {

        // id is declared outside the labeled block so its last value survives a break and can name
        // the missing view.
        int id;
        // Each step sets id before its lookup; a null result breaks out of the block, skipping
        // every later lookup and the constructor call.
        missingId:
        {
            // Lookups run in field-name order, which decides which id is reported: if both
            // exit_button and third_rl are absent, the break at exit_button comes first and the
            // message names only that id.
            id = R.id.auto_bit_rb;
            // findViewById searches rootView and its descendants, and its result is cast to the
            // declared type, so an id found on a different kind of view throws ClassCastException
            // instead of reaching the null check.
            RadioButton autoBitRb = rootView.findViewById(id);
            if (autoBitRb == null) {
                break missingId;
            }

            id = R.id.back_button;
            Button backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.back_iv;
            ImageView backIv = rootView.findViewById(id);
            if (backIv == null) {
                break missingId;
            }

            id = R.id.destop_bt;
            Button destopBt = rootView.findViewById(id);
            if (destopBt == null) {
                break missingId;
            }

            id = R.id.destop_iv;
            ImageView destopIv = rootView.findViewById(id);
            if (destopIv == null) {
                break missingId;
            }

            id = R.id.exit_button;
            Button exitButton = rootView.findViewById(id);
            if (exitButton == null) {
                break missingId;
            }

            id = R.id.firstLine_rl;
            RelativeLayout firstLineRl = rootView.findViewById(id);
            if (firstLineRl == null) {
                break missingId;
            }

            id = R.id.fourth_rl;
            LinearLayout fourthRl = rootView.findViewById(id);
            if (fourthRl == null) {
                break missingId;
            }

            id = R.id.high_bit_rb;
            RadioButton highBitRb = rootView.findViewById(id);
            if (highBitRb == null) {
                break missingId;
            }

            id = R.id.low_bit_rb;
            RadioButton lowBitRb = rootView.findViewById(id);
            if (lowBitRb == null) {
                break missingId;
            }

            id = R.id.menu_bt;
            Button menuBt = rootView.findViewById(id);
            if (menuBt == null) {
                break missingId;
            }

            id = R.id.menu_iv;
            ImageView menuIv = rootView.findViewById(id);
            if (menuIv == null) {
                break missingId;
            }

            id = R.id.menu_rl;
            RelativeLayout menuRl = rootView.findViewById(id);
            if (menuRl == null) {
                break missingId;
            }

            id = R.id.netspeed_config_ll;
            LinearLayout netspeedConfigLl = rootView.findViewById(id);
            if (netspeedConfigLl == null) {
                break missingId;
            }

            id = R.id.normal_bit_rb;
            RadioButton normalBitRb = rootView.findViewById(id);
            if (normalBitRb == null) {
                break missingId;
            }

            id = R.id.paste_button;
            Button pasteButton = rootView.findViewById(id);
            if (pasteButton == null) {
                break missingId;
            }

            id = R.id.paste_iv;
            ImageView pasteIv = rootView.findViewById(id);
            if (pasteIv == null) {
                break missingId;
            }

            id = R.id.pd_sdk_device_id;
            TextView pdSdkDeviceId = rootView.findViewById(id);
            if (pdSdkDeviceId == null) {
                break missingId;
            }

            id = R.id.pd_sdk_device_name;
            TextView pdSdkDeviceName = rootView.findViewById(id);
            if (pdSdkDeviceName == null) {
                break missingId;
            }

            id = R.id.pd_sdk_netspeed_id_name;
            TextView pdSdkNetspeedIdName = rootView.findViewById(id);
            if (pdSdkNetspeedIdName == null) {
                break missingId;
            }

            id = R.id.phone_listview;
            ListView phoneListview = rootView.findViewById(id);
            if (phoneListview == null) {
                break missingId;
            }

            id = R.id.reboot;
            Button reboot = rootView.findViewById(id);
            if (reboot == null) {
                break missingId;
            }

            id = R.id.reboot_iv;
            ImageView rebootIv = rootView.findViewById(id);
            if (rebootIv == null) {
                break missingId;
            }

            // Ids such as refrash and slience_bt are matched exactly as written, so the layout
            // must declare these same ids.
            id = R.id.refrash;
            Button refrash = rootView.findViewById(id);
            if (refrash == null) {
                break missingId;
            }

            id = R.id.screen_config_ll;
            LinearLayout screenConfigLl = rootView.findViewById(id);
            if (screenConfigLl == null) {
                break missingId;
            }

            // The RadioGroup is fetched by its own id, independent of the four RadioButtons looked
            // up earlier.
            id = R.id.sdk_rg;
            RadioGroup sdkRg = rootView.findViewById(id);
            if (sdkRg == null) {
                break missingId;
            }

            id = R.id.second_rl;
            RelativeLayout secondRl = rootView.findViewById(id);
            if (secondRl == null) {
                break missingId;
            }

            id = R.id.show_other_device;
            Button showOtherDevice = rootView.findViewById(id);
            if (showOtherDevice == null) {
                break missingId;
            }

            id = R.id.slience_bt;
            Button slienceBt = rootView.findViewById(id);
            if (slienceBt == null) {
                break missingId;
            }

            id = R.id.slience_im;
            ImageView slienceIm = rootView.findViewById(id);
            if (slienceIm == null) {
                break missingId;
            }

            id = R.id.slience_ll;
            LinearLayout slienceLl = rootView.findViewById(id);
            if (slienceLl == null) {
                break missingId;
            }

            // Last lookup; reaching the return below means all 32 views were found.
            id = R.id.third_rl;
            RelativeLayout thirdRl = rootView.findViewById(id);
            if (thirdRl == null) {
                break missingId;
            }

            // The root must be a RelativeLayout or this cast throws ClassCastException, and that
            // check happens only after all 32 lookups have succeeded.
            return new PdFloatballDialogLayoutBinding((RelativeLayout) rootView, autoBitRb,
                    backButton, backIv, destopBt, destopIv, exitButton, firstLineRl, fourthRl,
                    highBitRb, lowBitRb, menuBt, menuIv, menuRl, netspeedConfigLl, normalBitRb,
                    pasteButton, pasteIv, pdSdkDeviceId, pdSdkDeviceName, pdSdkNetspeedIdName,
                    phoneListview, reboot, rebootIv, refrash, screenConfigLl, sdkRg, secondRl,
                    showOtherDevice, slienceBt, slienceIm, slienceLl, thirdRl);
        }
        // Reached only through a break; id still holds the failed lookup's value, and
        // getResourceName turns it into the full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown instead of returning a binding with a null field, so
        // every @NonNull field holds once bind returns.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
