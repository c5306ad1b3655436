// Stands in for the host app's login screen and its sign-in service (outside this app), the activity that the manifest's
// HANWEBJSSDK_LOGINCLASSMAME names and the app's goLogin opens: a name field and a button that signs the name in with a
// new token, writes the user record that the JS-SDK reads (prefs "user_info", key "userinfo") and the one the app reads
// (key-value store, "flutter.hmas_userInfo"), tells the app's login status and returns RESULT_OK.
package login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import storage.PrefsStorage;

public class LoginActivity extends Activity {

    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = new EditText(this);
        name.setId(android.R.id.edit);
        name.setHint("用户名");
        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText("登录");
        login.setOnClickListener(v -> login());
        layout.addView(name);
        layout.addView(login);
        setContentView(layout);
    }

    private void login() {
        String user = name.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            name.setError("用户名");
            return;
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject info = new JSONObject()
                    .put("token", token)
                    .put("loginname", user)
                    .put("userno", user);
            SPUtils.getInstance("user_info").put("userinfo", info.toString(), true);
            PrefsStorage.INSTANCE.put("flutter.hmas_userInfo", new JSONObject().put("id", user)
                    .put("member_name", user).put("access_token", token).toString());
        } catch (JSONException e) {
            return;
        }
        LaunchConfigManager.INSTANCE.getLoginStatus().setValue(true);
        setResult(RESULT_OK);
        finish();
    }
}
