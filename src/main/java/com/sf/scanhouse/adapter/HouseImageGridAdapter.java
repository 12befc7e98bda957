/*
 * Backs a photo grid for one house, whose list always ends with an "add" placeholder; images added
 * later are inserted before it. Each cell is drawn from the item's type: the placeholder shows the
 * add icon, "loca" items are decoded from a file path, and any other item is fetched from the
 * server URL joined with its photo path. Deleting a cell asks for confirmation, records the item
 * id in deleteImageIds and removes the item from the list. getUpdateList hands back only the
 * "loca" items.
 */
package com.sf.scanhouse.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welderia.android.base.image.ImageLoader;
import com.welderia.android.base.util.ImageUtil;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.HouseImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 房源图片
 * 
 */
public class HouseImageGridAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<HouseImage> list;
	private Context context;
	/**
	 * Ids of deleted images, each followed by a comma; for example, deleting ids 5 and then 9
	 * gives "5,9,".
	 */
	private String deleteImageIds = "";
	private ImageLoader imageLoader = null;
	private DataLoader dataLoader;

	public HouseImageGridAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<HouseImage>();
		initAddBtn();

		this.dataLoader = DataLoader
				.getInstance(context.getApplicationContext());

		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * 初始化添加按钮
	 */
	private void initAddBtn() {
		// The placeholder is known only by its type "add". It is kept last so that add() can
		// insert before it.
		HouseImage addImage = new HouseImage();
		addImage.setType("add");
		this.list.add(addImage);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public HouseImage getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, and convertView is never reused.
		View view = inflater.inflate(R.layout.house_image_grid_view_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.item_image);
		ImageView delBt = (ImageView) view
				.findViewById(R.id.huose_edit_del_photo_bt);
		HouseImage houseImage = list.get(position);

		if (houseImage == null) {
			view = null;
		} else {
			if ("add".equals(houseImage.getType())) {
				image.setImageDrawable(context.getResources().getDrawable(
						R.drawable.huose_edit_add_photo_icon));
				
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				delBt.setVisibility(View.GONE);
			} else if ("loca".equals(houseImage.getType())) {
				// Local files are decoded through ImageUtil with the bounds 900 and 800 before
				// being shown.
				Bitmap b = ImageUtil.getScaleBitmap(new File(houseImage
						.getLoca()), 900, 800);
				image.setImageBitmap(b);
			} else {
				if (houseImage.getPhoto() != null
						&& !"".equals(houseImage.getPhoto())) {
					String url = dataLoader.getServerUrl()
							+ houseImage.getPhoto();
					imageLoader.display(image, url, 200, 200);
				}
			}
			
			delBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(context)
					.setMessage("您确定要删除该照片吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The position used here is the one captured when this cell
									// was drawn. Because remove() notifies, the grid redraws and
									// the later cells take their new positions.
									deleteImageIds += getItem(position).getId() + ",";
									remove(position);
								}
							})
					.setNegativeButton("取消",
							null).create();
					dialog.show();
					
				}
			});
		}

		return view;
	}

	public void add(HouseImage obj) {
		// Inserts at size()-1, just before the placeholder. The list must hold at least one item,
		// because on an empty list the index is -1 and the insert throws.
		this.list.add(this.list.size() - 1, obj);
		notifyDataSetChanged();
	}

	public void add(List<HouseImage> list) {
		this.list.addAll(this.list.size() - 1, list);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		list.remove(index);
		notifyDataSetChanged();
	}

	public void setTop(HouseImage obj) {
		if (list.size() > 1) {
			list.add(0, obj);
			// If obj was already in the list, lastIndexOf finds its old slot, now shifted up by
			// one, and removes it, so the item moves to the front. If it was not in the list, the
			// only match is index 0, and the list ends as it began.
			list.remove(list.lastIndexOf(obj));
			this.notifyDataSetInvalidated();
		}
	}

	/**
	 * Collects only the items of type "loca", which are the ones that carry a local file path.
	 */
	public List<HouseImage> getUpdateList() {
		List<HouseImage> imgList = new ArrayList<HouseImage>();
		if (list != null) {
			for (HouseImage img : list) {
				if ("loca".equals(img.getType())) {
					imgList.add(img);
				}
			}
			return imgList;
		} else
			return imgList;
	}

	public void remove() {
		this.list.clear();
		// Restores the placeholder, so the grid keeps its add cell and add() keeps a valid index.
		initAddBtn();
		notifyDataSetChanged();
	}

	public ArrayList<HouseImage> getList() {
		return list;
	}

	public void setList(ArrayList<HouseImage> list) {
		// Replaces the list without notifying. Because add() inserts before the last item, it
		// treats whatever ends this list as the placeholder.
		this.list = list;
	}

	public String getDeleteImageIds() {
		return deleteImageIds;
	}

	public void setDeleteImageIds(String deleteImageIds) {
		this.deleteImageIds = deleteImageIds;
	}

}
