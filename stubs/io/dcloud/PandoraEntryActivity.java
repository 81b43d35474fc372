// Stand-in for the uni-app host's page Activity: the host runs each page in one of these.
package io.dcloud;

import android.app.Activity;
import android.content.Context;

public class PandoraEntryActivity extends Activity {
    public Context getContext() {
        return this;
    }
}
