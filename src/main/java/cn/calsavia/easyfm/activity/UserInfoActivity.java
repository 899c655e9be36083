/*
 * Shows a logged-in user's profile and edits it: avatar, nickname, sex, email and phone, plus a
 * link to the password screen. Each resume starts two fetches. One goes through the user platform
 * for the avatar and nickname; the other goes through the Retrofit string API for phone, email and
 * sex, and it is what enables submit. Nickname and avatar changes are sent at once. Sex, email and
 * phone are only kept in fields until submit sends all three together. An avatar change runs pick
 * or capture, then crop, then rotation, then upload, with onActivityResult and callbacks handing
 * the file along.
 */
package cn.calsavia.easyfm.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.listener.StringCallback;
import cn.calsavia.easyfm.constants.Constants;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.ImageRotateTask;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitano.userplatform.model.SimpleResultEntity;
import com.mitano.userplatform.model.StatusResultEntity;
import com.mitano.userplatform.model.UserInfo2;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.mitano.userplatform.callback.ResultCallback;
import com.google.android.material.snackbar.Snackbar;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, and onClick tells the views apart by identity against
 * the fields that initViews fills.
 */
public class UserInfoActivity extends DefaultActivity implements View.OnClickListener {
  /**
   * Checked only on the camera path; gallery picks skip it. It is static because
   * PermissionRequestDialog passes it to the permission request.
   */
  private static final String[] storagePermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

  /**
   * The request code passed with the storage permission request from PermissionRequestDialog.
   */
  private static final int REQUEST_STORAGE_PERMISSION = 2341;
  private View changeNicknameButton;

  private View changePasswordButton;

  private View changeSexButton;

  private View changePhoneButton;

  private View changeEmailButton;
  private LinearLayout wholeView;
  private Toolbar toolbar;
  private ImageView profileImage;

  private Button submitButton;

  private TextView nicknameText;
  private TextView sexText;
  private TextView emailText;
  private TextView phoneText;

  private int sex = 2;// 性别,0男,1女,2保密
  /**
   * Email, phone and sex are the values that submit sends. loadUserProfile overwrites them with
   * server values, and the edit dialogs overwrite them with the user's choices.
   */
  private String email = "";
  private String phone = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_info);
    // Must run before setSupportActionBar and bindListeners, because both use the views it looks
    // up.
    initViews();
    setSupportActionBar(toolbar);
    setupActionBar(false);

    // finish() only schedules the close. The rest of onCreate still runs, so the picker is
    // configured and the listeners are bound even for a logged-out user.
    if (!EZFMApplication.getInstance().getTempData().isLogin()) {
      finish();
    }

    // Taken and picked photos are saved under an avatar folder and copied to the public gallery.
    // Single pick is set, which matches onImagesPicked using only the first file.
    EasyImage.configuration(this)
            .setImagesFolderName("UserAvatar")
            .setCopyTakenPhotosToPublicGalleryAppFolder(true)
            .setCopyPickedImagesToPublicGalleryAppFolder(true)
            .setAllowMultiplePickInGallery(false);
    bindListeners();
  }

  private void initViews() {
    wholeView = findViewById(R.id.whole_view);
    toolbar = findViewById(R.id.toolbar);
    changeNicknameButton = findViewById(R.id.changeNicknameButton);
    changePasswordButton = findViewById(R.id.changePasswordButton);
    changeSexButton = findViewById(R.id.changeSexButton);
    changePhoneButton = findViewById(R.id.changePhoneButton);
    changeEmailButton = findViewById(R.id.changeEmailButton);
    profileImage = findViewById(R.id.profile_image);
    submitButton = findViewById(R.id.button_submit);
    nicknameText = findViewById(R.id.nickname);
    sexText = findViewById(R.id.textView_sex);
    emailText = findViewById(R.id.textView_email);
    phoneText = findViewById(R.id.textView_phone);
  }

  /**
   * The null check covers a theme with no action bar. With showTitle false the title is blanked,
   * but the up arrow still shows, and its tap reaches onOptionsItemSelected as android.R.id.home.
   */
  public void setupActionBar(boolean showTitle) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (!showTitle)
        actionBar.setTitle("");
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The up arrow closes the screen; the super call still runs for every item.
    if (id == android.R.id.home)
      finish();
    return super.onOptionsItemSelected(item);
  }

  private void bindListeners() {
    changeNicknameButton.setOnClickListener(this);
    changePasswordButton.setOnClickListener(this);
    changeEmailButton.setOnClickListener(this);
    changePhoneButton.setOnClickListener(this);
    changeSexButton.setOnClickListener(this);
    profileImage.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    // Stays disabled until loadUserProfile has read the profile. This keeps submit from sending the
    // default empty email, empty phone and sex 2 over the stored values.
    submitButton.setEnabled(false);
    // Shows the avatar cached in the app's temp data at once, until refresh loads the server URL
    // over it.
    Glide.with(EZFMApplication.getInstance())
            .load(EZFMApplication.getInstance().getTempData().getAvatar())
            .apply(RequestOptions.circleCropTransform())
            .into(profileImage);
  }

  @Override
  public void onClick(View v) {
    if (v == submitButton) {
      if (EZFMApplication.getInstance().getTempData().isLogin() == true) {
        // All three pending values go in one request. A field the user never touched is sent as
        // whatever loadUserProfile last read into it.
        Call<String> call = RetrofitClient.getInstance().newStringApi().updateUserInfo(EZFMApplication.getInstance().getTempData().getSession(), email, sex, phone);
        call.enqueue(new Callback<String>() {
          @Override
          public void onResponse(Call<String> call, Response<String> response) {
            try {
              // Any parse or lookup error lands in the catch below and is only printed, so the
              // user sees no message.
              JSONObject jsonObject = new JSONObject(response.body());
              // Status 1 shows success and then reports the completion event; the screen closes
              // only if that report succeeds. Status 2 shows the same text but leaves the screen
              // open, and any other status shows nothing.
              if (jsonObject.optInt("status") == 1) {
                Toast.makeText(UserInfoActivity.this, R.string.label_modify_success, Toast.LENGTH_SHORT).show();
                EZFMApplication.getInstance().completeMission(EventNames.completionEvent, new StringCallback() {
                  @Override
                  public void onSuccess(String res) {
                    finish();
                  }

                  @Override
                  public void onFail(String err) {

                  }
                });
              } else if (jsonObject.optInt("status") == 2) {
                Toast.makeText(UserInfoActivity.this, R.string.label_modify_success, Toast.LENGTH_SHORT).show();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(Call<String> call, Throwable t) {
            // Only a transport failure reaches here; an HTTP error status goes through onResponse.
            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
          }
        });
      }
    } else if (v == profileImage) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.label_set_photo);
      // Item 0 is take photo and item 1 is choose photo, which is how onPhotoSourceSelected reads
      // which.
      builder.setItems(new String[]{ getString(R.string.label_take_photo), getString(R.string.label_choose_photo) },
              (dialog, which) -> UserInfoActivity.this.onPhotoSourceSelected(dialog, which));
      builder.show();
    } else if (v == changeNicknameButton) {
      showNicknameDialog();
    } else if (v == changePasswordButton) {
      startActivity(new Intent(this, ChangePasswordActivity.class));
    } else if (v == changeSexButton) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.label_change_sex);
      // The array order fixes the stored code: item index 0, 1 or 2 becomes sex value 0, 1 or 2 in
      // onSexSelected. This local array shadows the sex field.
      final String[] sex = { getString(R.string.label_male), getString(R.string.label_female), getString(R.string.label_other) };
      builder.setItems(sex, (dialog, which) -> UserInfoActivity.this.onSexSelected(sex, dialog, which));
      builder.show();
    } else if (v == changeEmailButton) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.email);
      final EditText editText = new EditText(this);// 设置dialog的布局
      editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.setMargins(DisplayUtils.dp2px(UserInfoActivity.this, 30), DisplayUtils.dp2px(UserInfoActivity.this, 10), DisplayUtils.dp2px(UserInfoActivity.this, 30), DisplayUtils.dp2px(UserInfoActivity.this, 10));
      editText.setLayoutParams(params);
      builder.setView(editText);
      // The positive button only updates the pending field and its label; nothing is sent until
      // submit.
      builder.setPositiveButton(R.string.label_yes, (dialog, which) -> UserInfoActivity.this.onEmailConfirmed(editText, dialog, which));
      builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> UserInfoActivity.this.onCancelEmail(dialog, which));
      builder.show();
    } else if (v == changePhoneButton) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.phone);
      final EditText editText = new EditText(this);// 设置dialog的布局
      editText.setInputType(InputType.TYPE_CLASS_NUMBER);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.setMargins(DisplayUtils.dp2px(UserInfoActivity.this, 30), DisplayUtils.dp2px(UserInfoActivity.this, 10), DisplayUtils.dp2px(UserInfoActivity.this, 30), DisplayUtils.dp2px(UserInfoActivity.this, 10));
      editText.setLayoutParams(params);
      builder.setView(editText);
      builder.setPositiveButton(R.string.label_yes, (dialog, which) -> UserInfoActivity.this.onPhoneConfirmed(editText, dialog, which));
      builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> UserInfoActivity.this.onCancelPhone(dialog, which));
      builder.show();
    }
  }

  /**
   * Choosing 0, the camera, needs the storage permission. Without it, a dialog offers to request
   * the permission instead of opening the camera, so the user has to pick the item again after
   * granting it. Choosing 1, the gallery, opens with no check.
   */
  private void onPhotoSourceSelected(DialogInterface dialog, int which) {
    if (which == 0) {
      if (!hasPermissions(storagePermissions)) {
        new PermissionRequestDialog().show(getFragmentManager(), "Request");
      } else {
        EasyImage.openCamera(this, Constants.requestCodeCamera);
      }
    } else if (which == 1) {
      EasyImage.openGallery(this, Constants.requestCodeGallery);
    }
  }

  /**
   * which doubles as the sex code. For example, tapping the second item gives which 1, so the
   * label shows that item's text and sex becomes 1, which is sent on the next submit.
   */
  private void onSexSelected(String[] sex, DialogInterface dialog, int which) {
    sexText.setText(sex[which]);

    this.sex = which;
  }

  /**
   * Invalid input only shows a toast and returns. The dialog still closes, since a plain positive
   * button dismisses it, so the earlier email is kept.
   */
  private void onEmailConfirmed(EditText editText, DialogInterface dialog, int which) {
    if (!isValidEmail(editText.getText().toString())) {
      ToastUtils.showToast(UserInfoActivity.this, getString(R.string.label_illegal_email));
      return;
    }

    email = editText.getText().toString();
    emailText.setText(email);
  }

  private static void onCancelEmail(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Same flow as the email dialog: a rejected number shows a toast, and both the field and the
   * label keep their old value.
   */
  private void onPhoneConfirmed(EditText editText, DialogInterface dialog, int which) {
    if (!isValidPhone(editText.getText().toString())) {
      ToastUtils.showToast(UserInfoActivity.this, getString(R.string.label_illegal_phone));
      return;
    }

    phone = editText.getText().toString();
    phoneText.setText(phone);
  }

  private static void onCancelPhone(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * The whole string must be 1 followed by exactly ten digits. For example, "12345678901" passes,
   * while the ten-digit "2345678901" fails.
   */
  private boolean isValidPhone(String phone) {
    Pattern pattern = Pattern.compile("^1[0-9]{10}$");
    Matcher matcher = pattern.matcher(phone);

    return matcher.matches();
  }

  private boolean isValidEmail(String email) {
    Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
    Matcher matcher = pattern.matcher(email);
    return matcher.matches();
  }

  /**
   * Both loads run on every resume, including a return from the camera, the cropper or the
   * password screen. So a reload overwrites any sex, email or phone edits that were not yet
   * submitted.
   */
  @Override
  protected void onResume() {
    super.onResume();

    refresh();
    loadUserProfile();
  }

  private void loadUserProfile() {
    if (EZFMApplication.getInstance().getTempData().isLogin() == true) {
      Call<String> call = RetrofitClient.getInstance().newStringApi().getUserInfo(EZFMApplication.getInstance().getTempData().getSession());
      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
          try {
            JSONObject jsonObject = new JSONObject(response.body());
            // optJSONObject returns null when "data" is absent. The next line then throws, the
            // catch prints it, and submit stays disabled.
            JSONObject data = jsonObject.optJSONObject("data");
            phone = data.optString("phone");
            phoneText.setText(phone);
            email = data.optString("email");
            emailText.setText(email);
            // optInt gives 0 when sex is missing, so the first label is shown. A code outside 0 to
            // 2 is stored in the field but leaves the label as it was.
            sex = data.optInt("sex");
            switch (sex) {
              case 0:
                sexText.setText("男");
                break;
              case 1:
                sexText.setText("女");
                break;
              case 2:
                sexText.setText("保密");
                break;
              default:
                break;
            }
            // Caches the phone number in preferences under the key user_phone.
            PreferenceUtils.putString2(UserInfoActivity.this, "user_phone", phone);
            // Enabled only once the body has been read and the fields hold the stored values.
            submitButton.setEnabled(true);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
        }
      });
    }
  }

  /**
   * Runs in parallel with loadUserProfile and touches only the avatar and nickname, plus the
   * cached login data.
   */
  private void refresh() {
    EZFMApplication.getInstance().getUserPlatform().getUserInfo(this, EZFMApplication.getInstance().getTempData().getSession(), new ResultCallback() {

      @Override
      public void onSuccess(Object object) {
        UserInfoResponseCode responseCode = (UserInfoResponseCode) object;
        handleResponse(responseCode);
      }

      public void handleResponse(UserInfoResponseCode responseCode) {
        if (responseCode != null) {
          // State "0" means success; any other state is dropped without a message.
          if (responseCode.getState().equals("0")) {
            UserInfo2 userInfo = responseCode.getUserInfo();
            Glide.with(EZFMApplication.getInstance())
                    .load(userInfo.getHeadiconURL())
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileImage);
            nicknameText.setText(userInfo.getNickname());
            // Logs in again with the same session but with the fresh nickname, avatar URL and
            // username, so later reads of temp data see them, such as the avatar load in
            // bindListeners.
            EZFMApplication.getInstance().getTempData().login(EZFMApplication.getInstance().getTempData().getSession(), responseCode.getUserInfo().getNickname(), responseCode.getUserInfo().getHeadiconURL(), responseCode.getUserInfo().getUsername());// 刷新缓存数据
          }

        } else {
          Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onError(Throwable error) {
        Snackbar.make(wholeView, error.getMessage(), Snackbar.LENGTH_SHORT).show();
      }

    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A crop result is handled first. Every result, a crop result included, is then passed to the
    // picker library, which matches it against its own requests.
    if (requestCode == Crop.REQUEST_CROP)
      handleCropResult(resultCode, data);

    EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
      @Override
      public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
        // Only the first file is cropped; onCreate turned multi-pick off.
        if (imageFiles.size() > 0) {
          Uri selectedImageUri = Uri.fromFile(imageFiles.get(0));
          startCrop(selectedImageUri);
        }
      }

      @Override
      public void onCanceled(EasyImage.ImageSource source, int type) {
        // A cancelled camera shot can leave a photo file behind, and it is deleted here.
        if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
          File photoFile = EasyImage.lastlyTakenButCanceledPhoto(UserInfoActivity.this);
          if (photoFile != null) {
            photoFile.delete();
          }
        }
      }

      @Override
      public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
      }
    });
  }

  private void startCrop(Uri selectedImage) {
    // Every crop writes to the same cache file, named cropped. It is deleted and recreated before
    // each crop. If createNewFile fails, the error is only logged and the crop still starts, with
    // output capped at 1024 by 1024.
    File outFile = new File(getCacheDir(), "cropped");
    if (outFile.exists())
      outFile.delete();
    try {
      outFile.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    Uri outImage = Uri.fromFile(outFile);
    Crop.of(selectedImage, outImage)
            .withMaxSize(1024, 1024)
            .start(this);
  }

  private void handleCropResult(int resultCode, Intent result) {
    // On success, the cropped path goes to ImageRotateTask, whose callback passes (success, path)
    // to uploadAvatar. A cancelled crop matches neither branch and does nothing.
    if (resultCode == RESULT_OK) {
      final Uri resultUri = Crop.getOutput(result);
      // 作图片处理旋转
      new ImageRotateTask((success, path) -> UserInfoActivity.this.uploadAvatar(success, path)).execute(resultUri.getPath());
    } else if (resultCode == Crop.RESULT_ERROR) {
      Throwable throwable = Crop.getError(result);
      Snackbar.make(wholeView, throwable.getMessage(), Snackbar.LENGTH_LONG).show();
    }
  }

  private void uploadAvatar(boolean success, String path) {
    // The success flag is not read; only a non-empty path matters. The new image is shown before
    // the upload, and the UserInfo2 sent carries the local path as its head icon.
    if (!TextUtils.isEmpty(path)) {
      Glide.with(EZFMApplication.getInstance())
              .load(path)
              .apply(RequestOptions.circleCropTransform())
              .into(profileImage);
      UserInfo2 userInfo = new UserInfo2();
      userInfo.setHeadiconURL(path);
      final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.prompt_uploading));
      progressDialog.show();
      File image = new File(path);
      if (image.exists()) {
        EZFMApplication.getInstance().getUserPlatform().uploadAvatar(this, EZFMApplication.getInstance().getTempData().getSession(), userInfo, image, new ResultCallback() {

          @Override
          public void onSuccess(Object object) {
            StatusResultEntity statusResultEntity = (StatusResultEntity) object;
            handleResponse(statusResultEntity);
          }

          public void handleResponse(StatusResultEntity statusResultEntity) {
            progressDialog.dismiss();
            if (statusResultEntity != null) {
              Snackbar.make(wholeView, statusResultEntity.getMessage(), Snackbar.LENGTH_SHORT).show();
            } else {
              Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
            }
            // Refreshes after every callback result, null included, so the displayed avatar ends
            // up being whatever the server returns.
            UserInfoActivity.this.refresh();
          }

          @Override
          public void onError(Throwable error) {
            progressDialog.dismiss();
            Snackbar.make(wholeView, error.getMessage(), Snackbar.LENGTH_SHORT).show();
          }

        });
      }
    }
  }

  /**
   * Same dialog layout as email and phone, but with no input type or format check here.
   */
  private void showNicknameDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.label_nickname);
    final EditText editText = new EditText(this);// 设置dialog的布局
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(DisplayUtils.dp2px(UserInfoActivity.this, 30), DisplayUtils.dp2px(UserInfoActivity.this, 10), DisplayUtils.dp2px(UserInfoActivity.this, 30), DisplayUtils.dp2px(UserInfoActivity.this, 10));
    editText.setLayoutParams(params);
    builder.setView(editText);
    builder.setPositiveButton(R.string.label_yes, (dialog, which) -> UserInfoActivity.this.onNicknameConfirmed(editText, dialog, which));
    builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> UserInfoActivity.this.onCancelNickname(dialog, which));
    builder.show();
  }

  /**
   * More than 15 characters is rejected with a snackbar, and empty input does nothing. Unlike
   * email and phone, a valid nickname is sent at once rather than on submit.
   */
  private void onNicknameConfirmed(EditText editText, DialogInterface dialog, int which) {
    final String nickname = editText.getText().toString();
    if (nickname.length() > 15) {
      Snackbar.make(wholeView, R.string.prompt_nick_name_too_long, Snackbar.LENGTH_LONG).show();
      return;
    }
    if (!TextUtils.isEmpty(nickname)) {
      EZFMApplication.getInstance().getUserPlatform().updateNickname(this, EZFMApplication.getInstance().getTempData().getSession(), nickname, new ResultCallback() {

        @Override
        public void onSuccess(Object object) {
          SimpleResultEntity responseCode = (SimpleResultEntity) object;
          handleResponse(responseCode);
        }

        public void handleResponse(SimpleResultEntity responseCode) {
          if (responseCode != null) {
            // The label is set at once, then refresh reloads it from the server and updates temp
            // data. A non-zero state gives no message.
            if ("0".equals(responseCode.getState())) {// 修改成功
              nicknameText.setText(nickname);
              refresh();
            }
          } else {
            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onError(Throwable error) {
          Snackbar.make(wholeView, error.getMessage(), Snackbar.LENGTH_SHORT).show();
        }

      });
    }
  }

  private static void onCancelNickname(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Returns false at the first permission not granted; an empty array gives true.
   */
  private boolean hasPermissions(String[] perms) {
    for (String perm : perms) {
      int res = ActivityCompat.checkSelfPermission(this, perm);
      if (res != PackageManager.PERMISSION_GRANTED)
        return false;
    }
    return true;
  }

  /**
   * A static nested fragment, so it holds no outer activity reference and reaches the activity
   * through getActivity(). Yes asks the system for the storage permission. Cancel closes the whole
   * profile screen, not just the dialog.
   */
  public static class PermissionRequestDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return new AlertDialog.Builder(getActivity())
              .setMessage(R.string.label_need_permissions)
              .setPositiveButton(R.string.label_yes, (dialog, which) -> PermissionRequestDialog.this.requestStoragePermission(dialog, which))
              .setNegativeButton(R.string.label_cancel, (dialog, which) -> PermissionRequestDialog.this.onPermissionCancelled(dialog, which))
              .create();
    }

    private void requestStoragePermission(DialogInterface dialogInterface, int i) {
      ActivityCompat.requestPermissions(getActivity(), storagePermissions, REQUEST_STORAGE_PERMISSION);
    }

    private void onPermissionCancelled(DialogInterface dialogInterface, int i) {
      getActivity().finish();
    }
  }

  @Override
  protected void onDestroy() {
    // Clears the picker configuration set in onCreate before teardown.
    EasyImage.clearConfiguration(this);
    super.onDestroy();
  }
}
