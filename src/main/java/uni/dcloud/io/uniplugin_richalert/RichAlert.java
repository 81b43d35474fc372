/*
 * Builds a dialog whose body is one vertical LinearLayout padded by 16 dp, and each setter appends
 * one view to it. Content text is parsed as XML through SaxHelper into text runs, and anchor runs
 * become clickable spans. Checkbox changes and link taps use invokeAndKeepAlive, so the callback
 * can fire many times. A button tap uses invoke and then closes the dialog.
 */
package uni.dcloud.io.uniplugin_richalert;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.utils.UniResourceUtils;
import uni.dcloud.io.uniplugin_richalert.Info.Person;
import uni.dcloud.io.uniplugin_richalert.Info.SaxHelper;

/**
 * The rich alert that RichAlertModule.show builds: each setter adds its part in call order. Back or
 * a touch outside cancels it; a button reports its index, then dismisses it.
 */
public class RichAlert extends Dialog {
    public static final String TITLE = "title";
    public static final String TITLE_COLOR = "titleColor";

    private final LinearLayout root;

    public RichAlert(Context context) {
        // FEATURE_NO_TITLE must be requested before setContentView. With the no-action-bar theme,
        // the title view built by setTitle is the only heading.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The padding is converted from dp, so it scales with screen density.
        int padding = RichAlertModule.dpToPx(context, 16);
        root.setPadding(padding, padding, padding, padding);
        setContentView(root);
    }

    public void setTitle(String title, int color, String align) {
        TextView titleView = new TextView(getContext());
        // setTextSize with a bare number uses sp, so the title follows the user's font scale.
        titleView.setTextSize(18);
        titleView.setText(title);
        titleView.setTextColor(color);
        titleView.setGravity(gravity(align));
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The content may hold markup: its text is shown, and a tap on an {@code <a href>} reports
     * {"type":"a","url":href}. Content that does not parse is shown as it is.
     */
    public void setContent(String content, int color, String align, UniJSCallback callback) {
        TextView contentView = new TextView(getContext());
        contentView.setText(richText(content, callback));
        contentView.setTextColor(color);
        contentView.setGravity(gravity(align));
        // LinkMovementMethod is what lets taps reach the ClickableSpans; without it the links
        // would show but not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        root.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private CharSequence richText(String content, final UniJSCallback callback) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SaxHelper helper = new SaxHelper();
            // Wrapping in a content root makes bare text, or several top-level tags, into one
            // well-formed document. For example, "Read <a href='x'>terms</a>" becomes one root
            // with a text run and an anchor run.
            factory.newSAXParser().parse(new InputSource(new StringReader("<content>" + content + "</content>")), helper);
            for (Person person : helper.getPersons()) {
                // Runs with empty text add nothing, so an anchor with no text yields no link.
                if (TextUtils.isEmpty(person.content)) {
                    continue;
                }
                // start is taken before appending, so the span covers exactly this run. After
                // "Read " (5 chars), an anchor "terms" spans 5 to 10.
                int start = text.length();
                text.append(person.content);
                // Only an "a" label that has attributes becomes a link. The href is read once at
                // build time, and a missing href gives a null url.
                if ("a".equals(person.label) && person.attribute != null) {
                    final String url = person.attribute.getString("href");
                    text.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            JSONObject data = new JSONObject();
                            data.put("type", "a");
                            data.put("url", url);
                            callback.invokeAndKeepAlive(data);
                        }
                    }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            // On any parse or build error, the raw string is shown with its markup, and any spans
            // built so far are dropped.
            return content;
        }
        return text;
    }

    /**
     * checkBox: {"title", "isSelected"}; each change reports {"type":"checkBox","value":checked}.
     */
    public void setCheckBox(JSONObject checkBox, final UniJSCallback callback) {
        CheckBox box = new CheckBox(getContext());
        box.setText(checkBox.getString("title"));
        // A missing isSelected reads as false. The listener is set after setChecked, so the
        // initial state is not reported.
        box.setChecked(checkBox.getBooleanValue("isSelected"));
        box.setOnCheckedChangeListener((view, isChecked) -> {
            JSONObject data = new JSONObject();
            data.put("type", "checkBox");
            data.put("value", isChecked);
            callback.invokeAndKeepAlive(data);
        });
        root.addView(box);
    }

    /**
     * buttons: [{"title", "titleColor"}]; a tap reports {"type":"button","index":i}, then dismisses.
     */
    public void setButtons(JSONArray buttons, final UniJSCallback callback) {
        LinearLayout row = new LinearLayout(getContext());
        // All buttons share one horizontal row, pushed to the end edge.
        row.setGravity(Gravity.END);
        for (int i = 0; i < buttons.size(); i++) {
            JSONObject item = buttons.getJSONObject(i);
            Button button = new Button(getContext());
            button.setText(item.getString("title"));
            // Without titleColor the button keeps its theme colour. The given string is resolved
            // with RichAlertModule.defColor as the fallback.
            if (item.containsKey("titleColor")) {
                button.setTextColor(UniResourceUtils.getColor(item.getString("titleColor"), RichAlertModule.defColor));
            }
            // The loop index is copied to a final local, so each listener reports its own
            // position.
            final int index = i;
            button.setOnClickListener(view -> {
                JSONObject data = new JSONObject();
                data.put("type", "button");
                data.put("index", index);
                callback.invoke(data);
                dismiss();
            });
            row.addView(button);
        }
        root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * "top", "bottom", else the centre of the screen.
     */
    public void setPosition(String position) {
        getWindow().setGravity("top".equals(position) ? Gravity.TOP : "bottom".equals(position) ? Gravity.BOTTOM : Gravity.CENTER);
    }

    /**
     * "left" maps to START, "right" to END, and anything else, null included, to centre. START and
     * END follow layout direction, so they swap sides in right-to-left locales.
     */
    private static int gravity(String align) {
        return "left".equals(align) ? Gravity.START : "right".equals(align) ? Gravity.END : Gravity.CENTER_HORIZONTAL;
    }
}
