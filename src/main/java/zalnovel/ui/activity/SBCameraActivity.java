package zalnovel.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.composer.PostComposerFragment;

import com.flurgle.camerakit.CameraView;

import java.io.File;

import zalnovel.barbosasm.R;

/**
 * In-app camera. A capture is written to the cache dir and shown for review; confirming returns
 * its file Uri as the result data (request code 9218).
 */
public class SBCameraActivity extends AppCompatActivity implements View.OnClickListener {

  CameraView cameraView;
  View captureButton;
  View switchButton;
  /**
   * Must be set before showPreviewControls or the confirm button run, since both build a file Uri
   * from it.
   */
  File recordedFile;
  private View previewContainer;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sb_camera);
    cameraView = findViewById(R.id.camera_view);
    captureButton = findViewById(R.id.capture_button);
    switchButton = findViewById(R.id.switch_button);
    previewContainer = findViewById(R.id.preview_container);

    cameraView.setCameraListener(new CameraListener(this));
    // The facing is toggled once before the first preview.
    if (getIntent().getBooleanExtra("zalnovel.extras.camera.FRONT_FACING", false)) {
      cameraView.toggleFacing();
    }
    captureButton.setOnClickListener(this);
    switchButton.setOnClickListener(this);
    findViewById(R.id.retake_button).setOnClickListener(this);
    findViewById(R.id.confirm_button).setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume; startPreview does nothing while a picture is under review, so
    // returning to the app keeps the review.
    startPreview();
  }

  @Override
  protected void onPause() {
    cameraView.d();
    super.onPause();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.capture_button) {
      // Enabled again once the picture is saved (EnableCameraButtonRunnable).
      captureButton.setEnabled(false);
      cameraView.captureImage();
    } else if (id == R.id.switch_button) {
      // Disabled while the facing changes; the runnable posted 500 ms later follows it.
      switchButton.setEnabled(false);
      cameraView.toggleFacing();
      switchButton.postDelayed(new ShowSecondButtonRunnable(this), 500);
    } else if (id == R.id.retake_button) {
      // Hidden first, because startPreview restarts the camera only while the review is not
      // visible.
      previewContainer.setVisibility(View.GONE);
      startPreview();
    } else if (id == R.id.confirm_button) {
      setResult(RESULT_OK, new Intent().setData(Uri.fromFile(recordedFile)));
      finish();
    }
  }

  /**
   * The capture button is held back for a moment while the preview starts.
   */
  private void startPreview() {
    // While a captured picture is on review, the preview stays stopped.
    if (previewContainer.getVisibility() != View.VISIBLE) {
      cameraView.b();
      captureButton.setEnabled(false);
      captureButton.postDelayed(new ShowFirstButtonRunnable(this), 500);
    }
  }

  /**
   * Shows the saved picture with the retake and confirm buttons over the stopped preview.
   */
  void showPreviewControls() {
    ((ImageView) findViewById(R.id.preview_image)).setImageURI(Uri.fromFile(recordedFile));
    previewContainer.setVisibility(View.VISIBLE);
  }

  public static void start(PostComposerFragment fragment) {
    launchFromFragmentWithOptions(fragment, false, true);
  }

  /**
   * Only the composer asks for video (it alone requests RECORD_AUDIO); the stand-in camera takes
   * pictures only, so that option is not used.
   */
  public static void launchFromFragmentWithOptions(Fragment fragment, boolean frontFacing, boolean video) {
    fragment.startActivityForResult(new Intent(fragment.getContext(), SBCameraActivity.class)
            .putExtra("zalnovel.extras.camera.FRONT_FACING", frontFacing), 9218);
  }

  /**
   * Saves each picture off the UI thread (SavePhotoRunnable).
   */
  static class CameraListener extends com.flurgle.camerakit.CameraListener {
    final SBCameraActivity activity;

    CameraListener(SBCameraActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] jpeg) {
      new Thread(new SavePhotoRunnable(this, jpeg)).start();
    }
  }
}
