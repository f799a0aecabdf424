/*
 * Saves a mileage value typed by the user to the server and, on success, into the locally stored
 * car info. The save button works only while the field is non-empty; tapping it posts the user id,
 * the plate, a token field and the mileage as JSON. The callbacks show the progress dialog in
 * onStart and close it in onFinish, so it closes on success and failure alike. A result of 0 also
 * hands the mileage back to the calling activity before finishing.
 */
package com.belroria.carinternet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.CarInfo;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SetMileageActivity extends BaseActivityMonitorService implements View.OnClickListener {

    private AlphaImageView iv_back;
    private EditText et_mileage;
    private TextView tv_preserve;
    private String TAG = "SetMileageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_mileage);

        iv_back = (AlphaImageView) findViewById(R.id.back);
        et_mileage = (EditText) findViewById(R.id.et_mileage);
        tv_preserve = (TextView) findViewById(R.id.tv_preserve);

        iv_back.setOnClickListener(this);
        tv_preserve.setOnClickListener(this);
        // Starts disabled and selected; the watcher keeps the two opposite, so selected marks the
        // disabled look.
        tv_preserve.setEnabled(false);
        tv_preserve.setSelected(true);

        et_mileage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "1" enables the button; deleting back to an empty field disables it
                // again.
                if (s.length() > 0) {
                    tv_preserve.setEnabled(true);
                    tv_preserve.setSelected(false);
                } else {
                    tv_preserve.setEnabled(false);
                    tv_preserve.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The user is read anew on each save, and the mileage is sent as the raw typed string, without
     * numeric parsing.
     */
    private void setData(){

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        User user=UserDao.getUser();
        HttpEntity stringEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", user.userid);
            jsonObject.put("plate_no", user.carnumber);
            jsonObject.put("token", "token");
            jsonObject.put("mileage", et_mileage.getText().toString());
            stringEntity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }

        asyncHttpClient.post(this, "http://api.carservice.example/modifymile", stringEntity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.setMessage("正在保存数据");
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    int result = response.getInt("result");
                    switch (result) {
                        // On 0 the typed mileage is written into CarInfo through CarInfoDao, and
                        // an intent with a "mileage" extra is returned with result code 1 before
                        // finishing.
                        case 0:
                            ToastUtils.showStringToast(getApplicationContext(), "保存成功");

                            CarInfo carInfo = CarInfoDao.getCarInfo();
                            carInfo.mileage = et_mileage.getText().toString();
                            CarInfoDao.updateCarInfoDao(carInfo);

                            Intent intent = new Intent(getApplicationContext(), SetMileageActivity.class);
                            intent.putExtra("mileage", et_mileage.getText().toString());
                            setResult(1, intent);

                            finish();

                            break;
                        // Codes 1 and 2 both show the failure toast; any other code shows nothing,
                        // and the screen stays open.
                        case 1:
                            ToastUtils.showStringToast(getApplicationContext(), "保存失败");
                            break;
                        case 2:
                            ToastUtils.showStringToast(getApplicationContext(), "保存失败");
                            break;
                    }
                } catch (JSONException e) {
                    MyLog.printStackTrace(e);
                }
            }

            // One overload handles a JSON error body and the other a plain-text one; both show the
            // same failure toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtils.showStringToast(getApplicationContext(), "保存失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtils.showStringToast(getApplicationContext(), "保存失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_preserve:
                setData();
                break;
        }
    }
}
