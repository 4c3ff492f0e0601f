/*
 * Shows a user's photo through Universal Image Loader, plus a status image that follows
 * UserStatusSocket updates. setUser and setUserName record the username and stop observing a
 * previous, different name. They subscribe this view only when the status.view permission is held.
 * onStatusChanged ignores other names and posts the change to statusView, and detaching from the
 * window ends observation of the current name.
 */
package zalnovel.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import app.social.PermissionLoader;
import app.social.UserStatusSocket;

import zalnovel.barbosasm.R;
import zalnovel.model.User;

public class AvatarView extends FrameLayout implements UserStatusSocket.StatusListener {
    ImageView statusView;
    private ImageView userImage;
    /**
     * The name being observed, or null until setUser or setUserName runs. onStatusChanged filters
     * on it and onDetachedFromWindow stops observing it.
     */
    private String username;

    public AvatarView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AvatarView(@NonNull Context context,
                      @Nullable AttributeSet attrs,
                      @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public AvatarView(@NonNull Context context,
                      @Nullable AttributeSet attrs,
                      @AttrRes int defStyleAttr,
                      @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.avatar_view, this, true);
        userImage = (ImageView) findViewById(R.id.user_image);
        statusView = (ImageView) findViewById(R.id.user_status);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (username != null) {
            UserStatusSocket.getInstance().stopObserving(username);
        }
        super.onDetachedFromWindow();
    }

    public void setImageDrawable(@NonNull Drawable drawable) {
        userImage.setImageDrawable(drawable);
    }

    public void setImageUrl(@Nullable String url) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, userImage);
    }

    /**
     * Passing the same username again skips stopObserving and subscribes once more.
     */
    public void setUser(@NonNull User user) {
        if (this.username != null && !this.username.equals(user.getUsername())) {
            UserStatusSocket.getInstance().stopObserving(this.username);
        }
        this.username = user.getUsername();
        setImageUrl(user.getPhoto());

        if (PermissionLoader.hasPermission("status.view")) {
            UserStatusSocket.getInstance().observeUser(getContext(), user, this);
        }
    }

    public void setUserName(@NonNull String userName) {
        if (this.username != null && !this.username.equals(userName)) {
            UserStatusSocket.getInstance().stopObserving(this.username);
        }
        this.username = userName;

        if (PermissionLoader.hasPermission("status.view")) {
            UserStatusSocket.getInstance().observeUsername(getContext(), userName, this);
        }
    }

    @Override
    public void onStatusChanged(@NonNull String username, boolean connected) {
        // Callbacks for any other username are dropped, so a name observed earlier cannot change
        // this view. The change is posted through statusView's message queue rather than applied
        // inside the callback.
        if (!username.equals(this.username)) {
            return;
        }
        statusView.post(new AvatarVisibilityRunnable(this, connected));
    }
}
