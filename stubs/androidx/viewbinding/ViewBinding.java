// Stand-in for androidx.viewbinding (the generated bindings' interface), which no registry here serves.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
