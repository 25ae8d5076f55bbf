/*
 * Shows the logged-in user's fields and avatar from the user stored in App, and opens an editor
 * for each field. onResume reads that user every time, so edits saved elsewhere appear on return.
 * A field click builds a ChangePersonInfoScreen intent with a field type and the current value.
 * The avatar click waits for a result, and onActivityResult saves the returned path on the stored
 * user.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * 个人信息: the user's avatar, name, phone, duties and e-mail. A tap on the avatar takes or picks a
 * new one and uploads it (AvatarScreen); a tap on a field edits it on ChangePersonInfoScreen, which
 * saves the user, so the fields are shown again on each resume.
 */
public class PersonInfoScreen extends Screen implements View.OnClickListener {
	@InjectView(R.id.image_view_person_info_avatar)
	private ImageView imageViewAvatar;
	@InjectView(R.id.text_view_person_info_name)
	private TextView textViewName;
	@InjectView(R.id.text_view_person_info_phone)
	private TextView textViewPhone;
	@InjectView(R.id.text_view_person_info_duties)
	private TextView textViewDuties;
	@InjectView(R.id.text_view_person_info_emails)
	private TextView textViewEmails;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.person_info_screen);
		setScreenTitle("个人信息");
		registerTitleBack(this);
		imageViewAvatar.setOnClickListener(this);
		textViewName.setOnClickListener(this);
		textViewPhone.setOnClickListener(this);
		textViewDuties.setOnClickListener(this);
		textViewEmails.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = App.getLoginUser();
		textViewName.setText(user.getName());
		textViewPhone.setText(user.getPhone());
		textViewDuties.setText(user.getDuties());
		textViewEmails.setText(user.getEmail());
		// A blank image leaves the avatar view as it is.
		if (StringUtil.isNotBlank(user.getImage())) {
			File file = new File(user.getImage());
			// A path that exists on disk is loaded as a file. Any other string is passed to
			// Picasso as an address, for example a server URL.
			if (file.exists()) {
				Picasso.with(this).load(file).placeholder(R.drawable.me_avatar).transform(new CircleTransform()).into(imageViewAvatar);
			} else {
				Picasso.with(this).load(user.getImage()).placeholder(R.drawable.me_avatar).transform(new CircleTransform()).into(imageViewAvatar);
			}
		}
	}

	@Override
	public void onClick(View view) {
		User user = App.getLoginUser();
		// Built before the switch; the avatar branch returns without using it.
		Intent intent = new Intent(this, ChangePersonInfoScreen.class);
		switch (view.getId()) {
			case R.id.image_view_person_info_avatar:
				startActivityForResult(new Intent(this, AvatarScreen.class), 0);
				return;
			case R.id.text_view_person_info_name:
				// Each field sends valueType and the current value under a key equal to that type.
				intent.putExtra("valueType", "name").putExtra("name", user.getName());
				break;
			case R.id.text_view_person_info_phone:
				intent.putExtra("valueType", "phone").putExtra("phone", user.getPhone());
				break;
			case R.id.text_view_person_info_duties:
				intent.putExtra("valueType", "duties").putExtra("duties", user.getDuties());
				break;
			// The e-mail field falls into default, since it is the only other view registered
			// here.
			default:
				intent.putExtra("valueType", "emails").putExtra("emails", user.getEmail());
				break;
		}
		startActivity(intent);
	}

	/**
	 * AvatarScreen answers 1 with the uploaded picture's local path, which becomes the user's image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs result code 1 and a non-null path; any other result leaves the user unchanged.
		if (resultCode == 1 && data != null && data.getStringExtra("key_image_path") != null) {
			User user = App.getLoginUser();
			user.setImage(data.getStringExtra("key_image_path"));
			// The new avatar appears through the onResume that follows this result.
			App.setUser(user);
		}
	}
}
