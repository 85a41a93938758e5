/*
 * Builds one list row for each entry of the title array, reading the same position from seven
 * parallel arrays supplied by the caller, so every array must be at least as long as title. Each
 * getView call inflates a fresh activity_racker_list row. It turns the image id into a file name
 * under the app's external files directory, then shows that picture or a fallback drawable. It
 * then fills in the title, name, distance with an optional address, and memo. Any exception is
 * logged to file, and the row built so far is returned.
 */
package com.elnedor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

class CustomListAdapter extends ArrayAdapter<String>
{
	private final String[] title;
	private final String[] name;
	private final String[] memo;
	private final String[] imgid;
	private final String[] my_len;
	private final String[] my_ad;
	private final String[] my_number_enable;
	private final Activity context;
	ham_su ham_su_2 = new ham_su();

	public CustomListAdapter(Activity context, String[] title, String[] name, String[] memo, String[] imgid, String[] my_len, String[] my_ad, String[] my_number_enable)
	{
		// Only title is handed to ArrayAdapter, so its length sets the row count; the other arrays
		// are read by position alone.
		super(context,R.layout.activity_racker_list, title); 
		this.context = context; 

		this.title = title; 
		this.name = name; 
		this.memo = memo; 
		this.imgid = imgid; 
		this.my_len = my_len; 
		this.my_ad = my_ad; 
		this.my_number_enable = my_number_enable; 
	}

	@SuppressLint("SetTextI18n")
	public View getView(int position, View view, ViewGroup parent)
	{
		// Stays null if inflation throws, and null is then returned after the exception is logged.
		View rowView=null;
		try
		{
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.activity_racker_list, null, true);

			// 텍스트뷰 연결 
			ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
			TextView count_txt = (TextView) rowView.findViewById(R.id.name);
			TextView len_txt = (TextView) rowView.findViewById(R.id.len);
			TextView memo_txt = (TextView) rowView.findViewById(R.id.memo);
			ImageView image_tel = (ImageView) rowView.findViewById(R.id.image_tel);



			// 끝 8자리 숫자를 문자(A~J)로 바꿔 이미지 파일명으로 사용 (Activity_racker_list 가 내려받은 이름)
			if (imgid[position].length() > 8) imgid[position]=imgid[position].substring(imgid[position].length()-8);
			imgid[position]=imgid[position].replaceAll("0", "A");
			imgid[position]=imgid[position].replaceAll("1", "B");
			imgid[position]=imgid[position].replaceAll("2", "C");
			imgid[position]=imgid[position].replaceAll("3", "D");
			imgid[position]=imgid[position].replaceAll("4", "E");
			imgid[position]=imgid[position].replaceAll("5", "F");
			imgid[position]=imgid[position].replaceAll("6", "G");
			imgid[position]=imgid[position].replaceAll("7", "H");
			imgid[position]=imgid[position].replaceAll("8", "I");
			imgid[position]=imgid[position].replaceAll("9", "J");

			File f = new File(context.getExternalFilesDir(null).toString() + "/" + imgid[position]);
			my_log.d("image_change","======sub_send_number="+imgid);
			if(f.exists()){
				String photoPath = context.getExternalFilesDir(null).toString()+"/"+imgid[position];
				
				Bitmap bm = BitmapFactory.decodeFile(photoPath);
				// If the file exists but cannot be decoded, the view keeps the layout's own image;
				// the recker drawable is used only when the file is missing.
				if (bm != null)
				{
					imageView.setImageBitmap(bm);
				}
			}
			else	
			{
				imageView.setImageResource(R.drawable.recker);
			}

			txtTitle.setText(title[position]);

			// The phone icon is hidden on every row.
			image_tel.setVisibility(View.GONE);//안보이게 하기
			
			count_txt.setText("이름: "+name[position]);
			// An empty address shows the distance alone; otherwise the address follows it in
			// parentheses, as in 거리: 120m (address).
			if (my_ad[position].length() > 0 )
			{
				len_txt.setText("거리: "+my_len[position]+" ("+my_ad[position]+")");
			}
			else  
			{
				len_txt.setText("거리: "+my_len[position]);
			}

			memo_txt.setText(memo[position]);

		}catch (Exception e) {my_log.file(context,"catch_error","Activity_racker_list_CustomListAdapter_View getView(),Exception e="+e);}

		return rowView;
	}
}
