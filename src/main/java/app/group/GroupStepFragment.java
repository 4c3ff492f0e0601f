/*
 * Base for group-creation steps that reach their activity through GroupStepHost. Each helper does
 * nothing, or requireGroup returns null, when the activity does not implement the interface or the
 * fragment is detached, so subclasses must handle a null group.
 */
package app.group;

import androidx.fragment.app.Fragment;

import zalnovel.model.GroupDefault;

public abstract class GroupStepFragment extends Fragment {

    protected final void validateHost() {
        if (getActivity() instanceof GroupStepHost) {
            GroupStepHost host = (GroupStepHost) getActivity();
            host.isGroupValid();
        }
    }

    protected final GroupDefault requireGroup() {
        if (getActivity() instanceof GroupStepHost) {
            GroupStepHost host = (GroupStepHost) getActivity();
            return host.getGroup();
        }

        return null;
    }

    protected final void saveHost() {
        if (getActivity() instanceof GroupStepHost) {
            GroupStepHost host = (GroupStepHost) getActivity();
            host.saveGroup();
        }
    }

    public interface GroupStepHost {
        boolean isGroupValid();

        GroupDefault getGroup();

        void saveGroup();
    }
}
