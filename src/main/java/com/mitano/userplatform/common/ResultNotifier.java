/*
 * Turns the state code carried by a server result entity into a long Toast for the user. The
 * public showResult picks a handler by the entity's runtime type. Each handler compares the code
 * string against fixed values and shows a localized string resource, or the raw text "ErrorCode:"
 * plus the code when no value matches. Codes are compared as exact strings, so "0" and "00" are
 * different values, and one number can mean different prompts in different handlers. Everything is
 * static and keeps no state; since it shows Toasts, callers must be on a thread with a Looper,
 * usually the main thread.
 */
package com.mitano.userplatform.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitano.userplatform.R;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.EmptyResultEntity;
import com.mitano.userplatform.model.ErrorResultEntity;
import com.mitano.userplatform.model.LoginResponseCode;
import com.mitano.userplatform.model.PlainResponseCode;
import com.mitano.userplatform.model.SessionResponseCode;
import com.mitano.userplatform.model.SignUpResultEntity;
import com.mitano.userplatform.model.SimpleResultEntity;
import com.mitano.userplatform.model.StatusResultEntity;
import com.mitano.userplatform.model.ThirdToLoginResponseCode;

public class ResultNotifier {

    /**
     * Uses LENGTH_LONG for every message, so success and failure prompts stay on screen equally
     * long.
     */
    private static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves the id through the given context's resources, so the text follows that context's
     * locale and configuration.
     */
    private static void showStringRes(Context context, int resId) {
        ResultNotifier.showToast(context, context.getResources().getString(resId));
    }

    /**
     * The types are tested in this order and only the first match is handled, so one call shows at
     * most one Toast. Null, or an object of any other type, shows nothing.
     */
    public static void showResult(Context context, Object entity) {
        if (entity instanceof SignUpResultEntity) {
            // SignUpResultEntity is what UserApi.register returns.
            ResultNotifier.showRegisterState(context, ((SignUpResultEntity) entity).getState());
        } else if (entity instanceof LoginResponseCode) {
            // LoginResponseCode comes from logon; third-party logon results are read with their
            // own table further down.
            ResultNotifier.showLogonState(context, ((LoginResponseCode) entity).getState());
        } else if (entity instanceof SessionResponseCode) {
            // SessionResponseCode comes from modifyPassword, so these codes are read with the
            // password-change table, not the logon one.
            ResultNotifier.showModifyPasswordState(context, ((SessionResponseCode) entity).getState());
        } else if (entity instanceof PlainResponseCode) {
            // PlainResponseCode comes from findPassword.
            ResultNotifier.showResetPasswordState(context, ((PlainResponseCode) entity).getState());
        } else if (entity instanceof BasicResultEntity) {
            // BasicResultEntity comes from sendCheckCode.
            ResultNotifier.showSendCodeState(context, ((BasicResultEntity) entity).getState());
        } else if (entity instanceof ErrorResultEntity) {
            // ErrorResultEntity comes from resetEmailPassword; its state 0 still shows a success
            // prompt.
            ResultNotifier.showResetEmailState(context, ((ErrorResultEntity) entity).getState());
        } else if (entity instanceof StatusResultEntity) {
            // StatusResultEntity comes from the multipart modifyUserInfo call.
            ResultNotifier.showModifyInfoState(context, ((StatusResultEntity) entity).getState());
        } else if (entity instanceof ThirdToLoginResponseCode) {
            // ThirdToLoginResponseCode comes from thirdPartyLogon.
            ResultNotifier.showThirdPartyLogonState(context, ((ThirdToLoginResponseCode) entity).getState());
        } else if (entity instanceof SimpleResultEntity) {
            // SimpleResultEntity comes from modifyUserName.
            ResultNotifier.showModifyUserNameState(context, ((SimpleResultEntity) entity).getState());
        } else if (entity instanceof EmptyResultEntity) {
            // EmptyResultEntity comes from logout; its handler, unlike the others, also reacts to
            // an empty or null state.
            ResultNotifier.showLogoutState(context, ((EmptyResultEntity) entity).getState());
        }
    }

    /**
     * Handles registration codes. A null or empty code shows nothing, and each comparison puts the
     * literal first, so it never calls a method on a null code. Codes 6, -4 and -5 all show the
     * invalid-email prompt. Example: "-6" falls past every earlier branch and shows
     * prompt_email_start_with_number, while "20" shows "ErrorCode:20".
     */
    private static void showRegisterState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("13".equals(errorCode)) {
                // 13 shows the five-second submission prompt here and in the logon, password,
                // send-code and email-reset handlers. The profile handler uses 15 for that prompt,
                // and the user-name handler maps 13 to a failure prompt.
                showStringRes(context, R.string.prompt_ip_submit_once_every_5_seconds);
            } else if ("12".equals(errorCode)) {
                showStringRes(context, R.string.prompt_ip_only_register_one_account_5_minutes);
            } else if ("11".equals(errorCode)) {
                // 11, 10 and 9 show the same three prompts in every handler except logout, so
                // changing one of these resources affects every operation.
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("8".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_key_value);
            } else if ("7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_json_parse_error);
            } else if ("6".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_email);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_uid);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_auth_code);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_phone_number);
            } else if ("2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_username);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_create_email);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success_registration);
            } else if ("-1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_already_exists_username);
            } else if ("-2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_not_allow_username);
            } else if ("-3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_password_too_weak);
            } else if ("-4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_email);
            } else if ("-5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_email);
            } else if ("-6".equals(errorCode)) {
                showStringRes(context, R.string.prompt_email_start_with_number);
            } else if ("-7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_email_too_short);
            } else {
                // Any non-empty code not matched above ends here, for example "AppIdError2" or "
                // 0" with a leading space, because matching is exact and case-sensitive.
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles logon codes, with the same empty-code rule. 14 and 16 both show the
     * not-allowed-username prompt, 6 shares the invalid-app-id prompt with AppIdError, and 5
     * shares the no-device prompt with 9. Code 12 shows prompt_request_frequent here, whereas
     * registration maps 12 to its own account-limit prompt, so a code's meaning depends on which
     * entity carried it.
     */
    private static void showLogonState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("16".equals(errorCode)) {
                showStringRes(context, R.string.prompt_not_allow_username);
            } else if ("15".equals(errorCode)) {
                showStringRes(context, R.string.prompt_username_or_password_error);
            } else if ("14".equals(errorCode)) {
                showStringRes(context, R.string.prompt_not_allow_username);
            } else if ("13".equals(errorCode)) {
                showStringRes(context, R.string.prompt_ip_submit_once_every_5_seconds);
            } else if ("12".equals(errorCode)) {
                showStringRes(context, R.string.prompt_request_frequent);
            } else if ("11".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("8".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_key_value);
            } else if ("7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_json_parse_error);
            } else if ("6".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_wrong_password_five_times);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_email_or_phone);
            } else if ("2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_password);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_incomplete_registration);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success_login);
            } else {
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles password-change codes. There is no branch for 12, so that code shows "ErrorCode:12"
     * here. Negative codes run from -1 to -4, and -3 reuses the weak-password prompt from
     * registration. Example: "-4" passes the empty check, misses AppIdError and 13 through 0, and
     * shows prompt_error_original_password.
     */
    private static void showModifyPasswordState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("13".equals(errorCode)) {
                showStringRes(context, R.string.prompt_ip_submit_once_every_5_seconds);
            } else if ("11".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("8".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_key_value);
            } else if ("7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_json_parse_error);
            } else if ("6".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_session);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_uid);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_new_password);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_email_or_phone);
            } else if ("2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_session);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_error_account);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success_modify_password);
            } else if ("-1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_modify_after_log_in);
            } else if ("-2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_modify_password);
            } else if ("-3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_password_too_weak);
            } else if ("-4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_error_original_password);
            } else {
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles password-reset codes. Only the listed codes are recognized, so 6, 7, 8, 12 and -1
     * fall through to the raw "ErrorCode:" toast. Listing -3 before -2 changes nothing, because
     * each code matches at most one branch.
     */
    private static void showResetPasswordState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("13".equals(errorCode)) {
                showStringRes(context, R.string.prompt_ip_submit_once_every_5_seconds);
            } else if ("11".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_uid);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_auth_code);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_phone_number);
            } else if ("2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_new_password);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_unverified_phone);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success_reset_password);
            } else if ("-3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_email_too_short);
            } else if ("-2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_reset);
            } else {
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles the results of sending a verification code. 12 shows the one-code-per-minute limit
     * prompt, 6 repeats the invalid-app-id prompt, and 0 shows the generic prompt_success rather
     * than a message for this operation.
     */
    private static void showSendCodeState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("13".equals(errorCode)) {
                showStringRes(context, R.string.prompt_ip_submit_once_every_5_seconds);
            } else if ("12".equals(errorCode)) {
                showStringRes(context, R.string.prompt_ip_only_send_one_code_1_minutes);
            } else if ("11".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("8".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_key_value);
            } else if ("7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_json_parse_error);
            } else if ("6".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_uid);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_phone_already_verified);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_phone_number);
            } else if ("2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_unverified_phone);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_error_type);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success);
            } else if ("-1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_can_not_send_code);
            } else if ("-2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_send);
            } else {
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles email password-reset codes. Codes 2, 6, 8, 12 and -2 have no branch and show the raw
     * code. Success (0) reuses prompt_success_reset_password, the same text the phone reset
     * handler shows, and -1 reuses prompt_fail_reset.
     */
    private static void showResetEmailState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("13".equals(errorCode)) {
                showStringRes(context, R.string.prompt_ip_submit_once_every_5_seconds);
            } else if ("11".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_json_parse_error);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_uid);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_email);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_language);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_unverified_email);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success_reset_password);
            } else if ("-1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_reset);
            } else {
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles profile-update codes. Here 15, not 13, shows the five-second submission prompt, so a
     * 13 shows "ErrorCode:13". 17 is the only image-related code, and 12, 14 and 16 also fall
     * through to the raw toast.
     */
    private static void showModifyInfoState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("17".equals(errorCode)) {
                showStringRes(context, R.string.prompt_error_image_format);
            } else if ("15".equals(errorCode)) {
                showStringRes(context, R.string.prompt_ip_submit_once_every_5_seconds);
            } else if ("11".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("8".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_key_value);
            } else if ("7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_json_parse_error);
            } else if ("6".equals(errorCode)) {
                showStringRes(context, R.string.prompt_error_personal_id);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_uid);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_email);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_language);
            } else if ("2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_session);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_error_account);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success_modify);
            } else if ("-1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_modify_after_log_in);
            } else if ("-2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_modify);
            } else {
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles third-party logon codes, the widest range, from 19 down to -2. It has no branch for
     * 13, which therefore shows "ErrorCode:13". Apart from 0, which shows prompt_success_login,
     * the branches from 11 down to -2 show the same prompts as the profile-update handler.
     */
    private static void showThirdPartyLogonState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("19".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_avatar);
            } else if ("18".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_nickname);
            } else if ("17".equals(errorCode)) {
                showStringRes(context, R.string.prompt_nickname_already_exist);
            } else if ("16".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_login);
            } else if ("15".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_from);
            } else if ("14".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_user_id);
            } else if ("12".equals(errorCode)) {
                showStringRes(context, R.string.prompt_request_frequent);
            } else if ("11".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("8".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_key_value);
            } else if ("7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_json_parse_error);
            } else if ("6".equals(errorCode)) {
                showStringRes(context, R.string.prompt_error_personal_id);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_uid);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_email);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_language);
            } else if ("2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_session);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_error_account);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success_login);
            } else if ("-1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_modify_after_log_in);
            } else if ("-2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_modify);
            } else {
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles user-name change codes. Both 13 and 1 show prompt_fail_modify, and 2 shares
     * prompt_nickname_already_exist with code 17 of the third-party handler. There are no negative
     * codes here, so "-1" shows "ErrorCode:-1".
     */
    private static void showModifyUserNameState(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            if ("AppIdError".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_app_id);
            } else if ("13".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_modify);
            } else if ("12".equals(errorCode)) {
                showStringRes(context, R.string.prompt_request_frequent);
            } else if ("11".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_value);
            } else if ("10".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_json);
            } else if ("9".equals(errorCode)) {
                showStringRes(context, R.string.prompt_no_device_information);
            } else if ("8".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_key_value);
            } else if ("7".equals(errorCode)) {
                showStringRes(context, R.string.prompt_json_parse_error);
            } else if ("6".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_session);
            } else if ("5".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_uid);
            } else if ("4".equals(errorCode)) {
                showStringRes(context, R.string.prompt_empty_nickname);
            } else if ("3".equals(errorCode)) {
                showStringRes(context, R.string.prompt_invalid_session);
            } else if ("2".equals(errorCode)) {
                showStringRes(context, R.string.prompt_nickname_already_exist);
            } else if ("1".equals(errorCode)) {
                showStringRes(context, R.string.prompt_fail_modify);
            } else if ("0".equals(errorCode)) {
                showStringRes(context, R.string.prompt_success_modify);
            } else {
                showToast(context, "ErrorCode:" + errorCode);
            }
        }
    }

    /**
     * Handles logout codes. Unlike the other handlers it has no empty check and no AppIdError
     * branch: a null code shows "ErrorCode:null", an empty one shows "ErrorCode:", and AppIdError
     * shows "ErrorCode:AppIdError".
     */
    private static void showLogoutState(Context context, String errorCode) {
        if ("1".equals(errorCode)) {
            showStringRes(context, R.string.prompt_fail);
        } else if ("0".equals(errorCode)) {
            showStringRes(context, R.string.prompt_success);
        } else {
            showToast(context, "ErrorCode:" + errorCode);
        }
    }
}
