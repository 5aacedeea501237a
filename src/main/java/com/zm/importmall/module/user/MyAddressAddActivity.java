/*
 * Shows a form for one delivery address that either creates a new entry or edits one passed in,
 * depending on the "desc" extra ("新增" or "编辑"). onCreate binds the views through
 * initViews, then in edit mode copies the passed "entity" Address into the fields with
 * fillForm. A shared TextWatcher keeps the save button enabled only while all four text fields are
 * non-blank. The click listener handles the default toggle, the city popup and saving. Saving
 * copies the form into the address field and calls AddressApi.saveAddress; on success it returns
 * that address to the caller under "entity" and finishes.
 */
package com.zm.importmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.community.AddressApi;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.popup.SelectCityPopup;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.module.user.entity.Address;

import java.util.List;

public class MyAddressAddActivity extends BaseActivity{

    /**
     * Starts empty for add mode; edit mode replaces it with the deserialized extra when one is
     * passed, so whatever else the passed object carries is sent back as received.
     */
    private Address address = new Address();

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private TextView cityView;
    private TextView saveView;
    private ImageView defaultView;

    /**
     * Holds the "desc" extra; only "新增" and "编辑" are acted on, in onCreate for the title and at
     * save time to choose the request.
     */
    private String mode;
    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_add);
        // Must run before the mode branch, because it looks up titleBar and the form views that
        // setTitle and fillForm dereference.
        initViews();
        mode = getIntent().getStringExtra("desc");

        if ("新增".equals(mode)) {
            titleBar.setTitle(mode + "地址");
        }else if ("编辑".equals(mode)) {
            titleBar.setTitle(mode + "地址");
            // The serializable extra may be absent; the empty address then stays, so saving has
            // an object to fill.
            if (getIntent().getSerializableExtra("entity") != null) {
                address = (Address) getIntent().getSerializableExtra("entity");
            }
            fillForm();
        }


    }

    /**
     * Binds every view and attaches the shared listeners. cityView is
     * watched too, so picking a city in the popup re-checks whether saving is allowed.
     */
    private void initViews() {
        titleBar = (TitleBar) this.findViewById(R.id.titlebar);
        nameEdit = (EditText)this.findViewById(R.id.et_address_add_name);
        phoneEdit = (EditText)this.findViewById(R.id.et_address_add_phone);
        addressEdit = (EditText)this.findViewById(R.id.et_address_add_address);
        cityView = (TextView)this.findViewById(R.id.tv_address_add_city);
        saveView = (TextView)this.findViewById(R.id.tv_address_add_save);
        defaultView = (ImageView) this.findViewById(R.id.iv_address_add_default);

        cityView.setOnClickListener(clickListener);
        saveView.setOnClickListener(clickListener);
        defaultView.setOnClickListener(clickListener);
        findViewById(R.id.view).setOnClickListener(clickListener);

        nameEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        addressEdit.addTextChangedListener(textWatcher);
        cityView.addTextChangedListener(textWatcher);
    }

    private void fillForm() {
        if (address != null) {
            // Each setText here fires textWatcher, so a fully filled address leaves the save
            // button enabled as soon as the form opens.
            nameEdit.setText(address.name);
            phoneEdit.setText(address.phone);
            addressEdit.setText(address.address);
            cityView.setText(address.city);
            // isDefault is an int flag where 1 means default; any other value shows the unselected
            // icon.
            setDefaultState(address.isDefault == 1);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means a field holding only spaces counts as empty. For example, a name of "
            // " keeps save disabled even when the other three fields are filled.
            if (nameEdit.getText().toString().trim().length() != 0 && phoneEdit.getText().toString().trim().length() != 0 &&
                    cityView.getText().toString().trim().length() != 0 && addressEdit.getText().toString().trim().length() != 0) {
                saveView.setEnabled(true);
            } else {
                saveView.setEnabled(false);
            }
        }
    };

    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View v) {
            hideSoftInput();
            switch (v.getId()) {
                case R.id.iv_address_add_default:
                    // Flips the selected state; save reads that state, not the icon, into
                    // isDefault.
                    setDefaultState(!defaultView.isSelected());
                    break;
                case R.id.tv_address_add_city:
                    SelectCityPopup popup = new SelectCityPopup(MyAddressAddActivity.this);
                    popup.setOnSelectedListener(new SelectCityPopup.OnCitySelectedListener() {
                        @Override
                        public void onCitySelected(String city) {
                            cityView.setText(city);
                        }
                    });
                    // The popup's result goes only into cityView; the address object picks it up
                    // from that text at save time.
                    popup.showAtBottom(defaultView);
                    break;
                case R.id.tv_address_add_save:
                    // The form values overwrite the address object in place, so the intent below
                    // carries this edited object rather than the one the server callback returns.
                    address.name = nameEdit.getText().toString().trim();
                    address.phone = phoneEdit.getText().toString().trim();
                    address.city = cityView.getText().toString().trim();
                    address.address = addressEdit.getText().toString().trim();
                    if (defaultView.isSelected())
                        address.isDefault = 1;
                    else
                        address.isDefault = 0;

                    final Intent intent = new Intent();
                    intent.putExtra("entity", address);

                    if ("编辑".equals(mode)) {
                        // Disabling first stops a second tap from sending a duplicate request
                        // while this one is pending; both callbacks turn it back on.
                        saveView.setEnabled(false);
                                // Passes 2 in the edit case and 1 in the add case below; the
                                // result code sent back also differs, 23002 here and 23001 for
                                // adding.
                                AddressApi.saveAddress(2, address, new AddressApi.AddressCallback() {
                                    @Override
                                    public void onAddressList(List<Address> addressList) {

                                    }

                                    @Override
                                    public void onAddress(Address address) {
                                        // Uses the outer intent, whose entity is the form-built
                                        // address; the callback's own address parameter is
                                        // ignored.
                                        setResult(23002, intent);
                                        MyAddressAddActivity.this.finish();
                                        saveView.setEnabled(true);
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        // On failure the activity stays open with the form intact,
                                        // so the user can try again.
                                        ToastUtils.showToast(msg);
                                        saveView.setEnabled(true);
                                    }
                                });

                    } else if ("新增".equals(mode)) {
                        saveView.setEnabled(false);
                                AddressApi.saveAddress(1, address, new AddressApi.AddressCallback() {
                                    @Override
                                    public void onAddressList(List<Address> addressList) {

                                    }

                                    @Override
                                    public void onAddress(Address address) {
                                        setResult(23001, intent);
                                        MyAddressAddActivity.this.finish();
                                        saveView.setEnabled(true);
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        ToastUtils.showToast(msg);
                                        saveView.setEnabled(true);
                                    }
                                });

                    }
                    break;
            }
        }
    };

    /**
     * Keeps the icon and the selected flag in step; callers pass the state they want rather than
     * toggling.
     */
    private void setDefaultState(boolean isDefault) {
        if (isDefault) {
            defaultView.setImageResource(R.mipmap.my_address_default_y);
        } else {
            defaultView.setImageResource(R.mipmap.my_address_default_n);
        }
        defaultView.setSelected(isDefault);
    }

}
