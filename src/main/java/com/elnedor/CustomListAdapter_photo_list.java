/*
 * Builds photo-list rows whose shape depends on two stored settings, read again on every getView
 * call. option_name_list picks one of four display modes, and option_name_list_BackgroundColor
 * switches to a dark colour scheme. name_1 is the image file name under the app's external files
 * directory, name_2 is the main text, and name_3 is a second line used only in mode 1. Pictures
 * are skipped in mode 4. Errors are logged to file, and the partly built row, or null, is
 * returned.
 */
package com.elnedor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

class CustomListAdapter_photo_list extends ArrayAdapter<String>
{
	private final String[] name_1;
	private final String[] name_2;
	private final String[] name_3;
	private final Activity context;
	ham_su ham_su_2 = new ham_su();

	public CustomListAdapter_photo_list(Activity context, String[] name_1, String[] name_2, String[] name_3)
	{
		super(context,R.layout.activity_photo_list_1, name_1); 
		this.context = context; 

		this.name_1 = name_1; 
		this.name_2 = name_2; 
		this.name_3 = name_3; 
	}

	//############################################
	//화면표시 시작=======
	//############################################
	@SuppressLint("SetTextI18n")
	public View getView(int position, View view, ViewGroup parent)
	{
		View rowView=null;
		try
		{
			LayoutInflater inflater = context.getLayoutInflater();

			int option_name_list = Integer.parseInt(ham_su.init_read(context,"option_name_list","0"));
			// Values 1 to 4 are kept as they are; any other stored value, including the default 0,
			// falls back to mode 2.
			int layout_option=2;
			if (option_name_list==1)
		    {
				layout_option=1;
		    }
			else if (option_name_list==2)
		    {
				layout_option=2;
		    }
			else if (option_name_list==3)
		    {
				layout_option=3;
		    }
			else if (option_name_list==4)
		    {
				layout_option=4;
		    }


			int option_name_list_BackgroundColor=Integer.parseInt(ham_su.init_read(context,"option_name_list_BackgroundColor","0"));
			boolean option_name_list_BackgroundColor_b=false;
			if (option_name_list_BackgroundColor==1)
		    {
				option_name_list_BackgroundColor_b=true;
		    }

			// Modes 2 and 3 share the activity_photo_list_2 layout and differ only in the bracket
			// stripping of the text below.
			if (layout_option==1)
			{
				rowView = inflater.inflate(R.layout.activity_photo_list_1, null, true);
			}
			else if (layout_option==4)
			{
				rowView = inflater.inflate(R.layout.activity_photo_list_4, null, true);
			}
			else
			{
				rowView = inflater.inflate(R.layout.activity_photo_list_2, null, true);
			}

			// 텍스트뷰 연결 
			ImageView imageView=(ImageView) rowView.findViewById(R.id.image);

			TextView txtTitle = (TextView) rowView.findViewById(R.id.name_1);
			// Only mode 1 looks up the second text view, so count_txt is non-null only there, and
			// each use of it sits behind the same mode check.
			TextView count_txt=null;
			if (layout_option==1)
			{
				count_txt = (TextView) rowView.findViewById(R.id.name_2);
			}

			if (option_name_list_BackgroundColor_b==true)
			{
				rowView.setBackgroundColor(Color.BLACK);
				txtTitle.setTextColor(Color.parseColor("#99ffff"));
				if (layout_option==1)
				{
					txtTitle.setTextColor(Color.parseColor("#99ffff"));
					count_txt.setTextColor(Color.RED);
				}
			}

			//4가 아닐경우만 image실행함(텍스트만 표시하도록 만든것)
			if (layout_option!=4)
			{
				File f = new File(context.getExternalFilesDir(null).toString() + "/" + name_1[position]);
				my_log.d("image_change","======sub_send_number="+name_1);
				// A picture is decoded only when the file exists and option_battery_low is 0.
				// Otherwise the first row gets no image and the other rows get the no_image
				// placeholder.
				if(f.exists()==true && service_main.option_battery_low==0){
					String photoPath = context.getExternalFilesDir(null).toString()+"/"+name_1[position];
					Bitmap bm = BitmapFactory.decodeFile(photoPath);
					if (bm != null)
					{
						imageView.setImageBitmap(bm);
					}
				}
				else if (position == 0 )
				{
					imageView.setImageResource(0);
				}
				else {imageView.setImageResource(R.drawable.no_image);}
			}

			String name_2_temp = null;




			name_2_temp =name_2[position]; 
			// A null entry becomes an empty string so that the indexOf and trim calls below have
			// text to work on.
			if (name_2[position]==null){ name_2_temp = "";}

			//layout_option 3, 4일때 ]가 있을경우 그 뒤 글자만 남겨 앞글자 제거하기 (최대 4번)
			if (layout_option==3 || layout_option==4)
			{
				// Each step cuts everything up to and including the first ']'. For example,
				// [A][B]Name becomes [B]Name, then Name, and the remaining checks find no ']'.
				if (name_2_temp.indexOf("]")!=-1)
				{
					name_2_temp= name_2_temp.substring(name_2_temp.indexOf("]")+1,name_2_temp.length());
				}
				if (name_2_temp.indexOf("]")!=-1)
				{
					name_2_temp= name_2_temp.substring(name_2_temp.indexOf("]")+1,name_2_temp.length());
				}
				if (name_2_temp.indexOf("]")!=-1)
				{
					name_2_temp= name_2_temp.substring(name_2_temp.indexOf("]")+1,name_2_temp.length());
				}
				if (name_2_temp.indexOf("]")!=-1)
				{
					name_2_temp= name_2_temp.substring(name_2_temp.indexOf("]")+1,name_2_temp.length());
				}

			}

			txtTitle.setText(name_2_temp.trim());

			if (layout_option==1)
			{
				String name_3_temp = null;
				name_3_temp =name_3[position]; 
				// name_3 gets the same null-to-empty handling, but it is only trimmed and never
				// has brackets removed.
				if (name_3[position]==null){ name_3_temp = "";}

				count_txt.setText(name_3_temp.trim());
			}
		}
		catch (Exception e) {my_log.file(context,"catch_error","Activity_photo_list_CustomListAdapter_View getView(),Exception e="+e);}

		return rowView;
	}
	//############################################
	//화면표시 끝=====
	//############################################
}
