/*
 * Runs the rich-alert module the way a page host would, under Robolectric. Each non-blank line of
 * the file named by the script system property that does not start with # is split into a method
 * name and an optional argument. call finds the matching annotated method and builds its
 * arguments, then the main looper is advanced so posted work runs and new toasts are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import cloud.CloudService;
import uni.dcloud.io.uniplugin_richalert.RichAlertModule;

/**
 * The host's part, under Robolectric: opens a page, creates the module with its instance fields set
 * to that page and calls its @UniJSMethod methods by name, one script line ("method [argument]") at a
 * time. Callbacks, return values and toasts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final CloudService cloud = new CloudService();
    /**
     * Null until an init callback fires; serverSession reads it.
     */
    private String clientSession;

    @Test
    public void run() throws Exception {
        PandoraEntryActivity page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        RichAlertModule module = new RichAlertModule();
        // Both instance fields point at one instance bound to the page, so module code using
        // either field sees the same page.
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.mWXSDKInstance = module.mUniSDKInstance;
        int toasts = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Limit 2 keeps spaces inside the argument: "show {"a": 1}" gives name "show" and
            // argument "{"a": 1}", and a bare name gives no argument.
            String[] parts = line.split(" ", 2);
            Object result = call(module, parts[0], parts.length > 1 ? parts[1] : null);
            if (result != null) {
                System.out.println("  return: " + result);
            }
            // Fifty rounds of 20 ms of real sleep plus 20 ms of looper time give each line about a
            // second for background and posted work to finish before the next line.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                List<Toast> shown = shadowOf(page.getApplication()).getShownToasts();
                // toasts is kept across lines, so each toast is printed once, in the order shown.
                for (; toasts < shown.size(); toasts++) {
                    System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
                }
            }
        }
        cloud.close();
    }

    private Object call(RichAlertModule module, String name, String argument) throws Exception {
        // getMethods includes inherited public methods; when several annotated overloads share the
        // name, the first one it lists is used.
        for (Method method : RichAlertModule.class.getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(UniJSMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            // Every parameter is filled from the same argument text, chosen by type: a callback, a
            // Boolean, the text after substitution, or a parsed JSON object.
            for (int i = 0; i < types.length; i++) {
                if (types[i] == UniJSCallback.class) {
                    args[i] = callback(name);
                } else if (types[i] == Boolean.class) {
                    // True only for "true" in any case; any other text, or no argument, gives
                    // false.
                    args[i] = Boolean.valueOf(argument);
                } else if (types[i] == String.class) {
                    args[i] = serverSession(argument);
                } else {
                    args[i] = JSON.parseObject(argument);
                }
            }
            return method.invoke(module, args);
        }
        throw new IllegalArgumentException("no JS method " + name);
    }

    private UniJSCallback callback(String name) {
        return new UniJSCallback() {
            public void invoke(Object data) {
                System.out.println("  " + name + " callback: " + data);
                if (name.equals("init")) {
                    clientSession = String.valueOf(data);
                }
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** "$serverSession" stands for the cloud's answer to the last client session, as the app's backend gives it. */
    private String serverSession(String argument) {
        // Example: "token=$serverSession" has each marker replaced by the cloud's answer for the
        // current clientSession; text without the marker passes unchanged.
        return argument.contains("$serverSession") ? argument.replace("$serverSession", cloud.serverSession(clientSession)) : argument;
    }
}
