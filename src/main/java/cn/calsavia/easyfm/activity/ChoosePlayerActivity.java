/*
 * Settings screen that picks one of two players and stores the choice as an int under
 * KEY_PREFER_PLAYER, 0 for the ijk row and 1 for the exo row. initData marks the stored choice,
 * and a click on either row opens a confirm dialog whose yes button saves the new value and moves
 * the mark.
 */
package cn.calsavia.easyfm.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.PreferenceUtils;

public class ChoosePlayerActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ijkButton;
    private LinearLayout exoButton;
    private ImageView ijkTip;
    private ImageView exoTip;

    @Override
    public String getTitleText() {
        return getString(R.string.setting_choose_player);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_player;
    }

    @Override
    public void initView() {
        exoButton = findViewById(R.id.button_exo);
        ijkButton = findViewById(R.id.button_ijk);
        exoButton.setOnClickListener(this);
        ijkButton.setOnClickListener(this);
        ijkTip = findViewById(R.id.tip_ijk);
        exoTip = findViewById(R.id.tip_exo);
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public void initData() {
        // Any stored value other than 0, including the default 1 when nothing has been saved,
        // marks the exo row.
        if (PreferenceUtils.getIntOrDefault(this, "KEY_PREFER_PLAYER", 1) == 0) {
            exoTip.setVisibility(View.GONE);
            ijkTip.setVisibility(View.VISIBLE);
        } else {
            exoTip.setVisibility(View.VISIBLE);
            ijkTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view identity; any other view does nothing.
        if (v == ijkButton) {
            showSwitchDialog(0);
        } else if (v == exoButton) {
            showSwitchDialog(1);
        }
    }

    private void showSwitchDialog(int playerType){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_choose_player);
        builder.setMessage("切换播放器需要重新启动轻松调频才能生效，您要继续吗？");
        builder.setPositiveButton(R.string.label_yes, (dialogInterface, i) -> {
            applyPlayer(playerType, dialogInterface, i);
        });
        // Cancel only closes the dialog, leaving the stored value and both marks unchanged.
        builder.setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> {
            dismissDialog(dialogInterface, i);
        });
        builder.show();
    }

    /**
     * Moves the mark at once and saves the value, so the screen matches what initData shows on the
     * next visit.
     */
    private void applyPlayer(int playerType, DialogInterface dialog, int which) {
        if (playerType == 0) {
            exoTip.setVisibility(View.GONE);
            ijkTip.setVisibility(View.VISIBLE);
            PreferenceUtils.putInt2(this, "KEY_PREFER_PLAYER", 0);
        } else {
            exoTip.setVisibility(View.VISIBLE);
            ijkTip.setVisibility(View.GONE);
            PreferenceUtils.putInt2(this, "KEY_PREFER_PLAYER", 1);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}
