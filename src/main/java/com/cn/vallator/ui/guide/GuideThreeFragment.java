/*
 * Shows the third guide page, which has a fixed guide image and an image button; clicking the
 * button sets the hosting activity's result to OK and closes it, so the guide can end from this
 * page.
 */
package com.cn.vallator.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.vallator.R;

public class GuideThreeFragment extends Fragment{
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_fragent_view_3, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		ImageView imageView = (ImageView) view.findViewById(R.id.guide_image);
		ImageView imageButton = (ImageView) view.findViewById(R.id.image_button);
		imageButton.setImageResource(R.drawable.btn_input_app_selector_item);
		initListener(imageButton);
		imageView.setImageResource(R.mipmap.guide_image_3);
	}
	private void initListener(ImageView imageButton) {
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish() so that whoever started the hosting activity
				// for a result gets OK when it closes.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}
}
