/*
 * Shows the signed-in user's avatar and masked phone number from UserStorage, and its OK button
 * starts the phone-change flow. Pressing OK opens MyPhoneChangeActivity with type 1, the step that
 * checks the current number. It then closes this screen, so back does not return here.
 */
package com.zm.importmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.user.session.UserStorage;

public class MyPhoneActivity extends BaseActivity implements View.OnClickListener{
    private ImageView avatar;
    private TextView phoneText;
    private TextView okButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_phone);

        avatar = (ImageView)findViewById(R.id.iv_my_phone_userPhoto);
        phoneText = (TextView)findViewById(R.id.tv_my_phone_phone);
        okButton = (TextView)findViewById(R.id.tv_my_phone_ok);

        ImageLoader.loadCircleImage(UserStorage.loadUser().avatarPic, avatar, R.mipmap.user_photo);
        okButton.setOnClickListener(this);
        // Only a masked form of the number is shown, built by UserStorage.maskPhone from the
        // stored mobileNum.
        phoneText.setText(UserStorage.maskPhone(UserStorage.loadUser().mobileNum));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_phone_ok:
                Intent intent = new Intent(getApplicationContext(), MyPhoneChangeActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
