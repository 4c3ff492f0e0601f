/*
 * Builds display rows for a group's member screens on a background thread and hands them to the
 * main thread. Each load fetches one page from GroupRepository or UserRepository, wraps each entry
 * in a ValueOutcome tagged with a kind number, and puts a TextOutcome section header first only on
 * page 0, so the header appears once when later pages are appended. All loads of one instance
 * share a single-thread executor, so they run one after another in the order submitted.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import zalnovel.api.dto.Membership;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.User;
import zalnovel.model.result.Outcome;
import zalnovel.model.result.TextOutcome;
import zalnovel.model.result.ValueOutcome;

/**
 * Carrega listas de membros/convites de grupos em segundo plano.
 */
public class MemberListLoader {

    public interface ApprovalCallback {
        void onLoaded(@NonNull List<Outcome> items, int page);
    }

    public interface InviteCallback {
        void onLoaded(@NonNull List<Outcome> items, int page);
    }

    public interface MemberCallback {
        void onLoaded(@NonNull List<Outcome> items, int page, @NonNull String role);
    }

    /**
     * One worker thread per loader instance; a slow page delays every load queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadPendingApprovals(@NonNull Context context, int groupId, int page,
                                    @NonNull ApprovalCallback callback) {
        executor.execute(() -> {
            List<User> users = GroupRepository.fetchMembers(context, groupId, page);
            List<Outcome> items = new ArrayList<>();
            // An empty page gives an empty list with no header, even on page 0, so a section with
            // no users shows nothing.
            if (!users.isEmpty()) {
                if (page == 0) {
                    items.add(new TextOutcome(context.getText(R.string.group_section_pending_approve)));
                }
                for (User u : users) {
                    // Tag 1 marks pending approvals; the other loads use 2 for invites, 3 for
                    // administrators and 4 for other members, which keeps the sections apart in
                    // one Outcome list.
                    items.add(new ValueOutcome(u, 1));
                }
            }
            handler.post(() -> callback.onLoaded(items, page));
        });
    }

    public void loadPendingInvites(@NonNull Context context, int groupId, int page,
                                   @NonNull InviteCallback callback) {
        executor.execute(() -> {
            List<User> users = GroupRepository.fetchUsers(context, groupId, page);
            List<Outcome> items = new ArrayList<>();
            if (!users.isEmpty()) {
                if (page == 0) {
                    items.add(new TextOutcome(context.getText(R.string.group_section_pending_invite)));
                }
                for (User u : users) {
                    items.add(new ValueOutcome(u, 2));
                }
            }
            handler.post(() -> callback.onLoaded(items, page));
        });
    }

    public void loadMembers(@NonNull Context context, int groupId, int page, @NonNull String role,
                            @NonNull MemberCallback callback) {
        executor.execute(() -> {
            List<Membership> memberships = UserRepository.findMemberships(context, groupId, page, role);
            // A null result is replaced by an empty list so the isEmpty check and loop don't fail
            // and the callback still receives a list.
            if (memberships == null) {
                memberships = Collections.emptyList();
            }
            List<Outcome> items = new ArrayList<>();
            if (!memberships.isEmpty()) {
                if (page == 0) {
                    // Only the exact role "administrators" gets the admin header and tag 3; any
                    // other role string falls into the members header and tag 4.
                    items.add(new TextOutcome(role.equals("administrators")
                            ? context.getText(R.string.group_section_members_admin)
                            : context.getText(R.string.group_section_members_members)));
                }
                for (Membership m : memberships) {
                    items.add(new ValueOutcome(m,
                            role.equals("administrators") ? 3 : 4));
                }
            }
            // Passing the role back lets a caller that loads both roles tell which reply is which.
            handler.post(() -> callback.onLoaded(items, page, role));
        });
    }
}
