// Stand-in for the unserved tab-provider interface that app.tabs.FragmentTabs implements: one tab's fragment and tag.
package b.b.a;

import androidx.fragment.app.Fragment;

public interface a_2 {
    Fragment a();

    String getTag();
}
