/*
 * Shows a titled horizontal strip of artwork tiles built from a JSONArray and reports which item
 * was tapped. init builds the title and a RecyclerView whose SimilarAdapter creates a SimilarCell
 * per row, and setDataArray swaps in a new array on the UI thread and scrolls back to the first
 * item. The tile size lives in mCellSize: the adapter rewrites it on each bind from whether the
 * content in the shared REDPlayer is an episode, season or catch-up program (or, when nothing is
 * loaded there, whether the item itself is), and each SimilarCell reads it when it lays out its
 * image. A tap stops the shared player, then hands the tile's JSON to mDelegate.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.utils.FontManager;

public class SimilarContentCell extends UIComponent {

	/**
	 * May stay null; taps then only stop the player.
	 */
	public SimilarItemHandler mDelegate;
	private SimilarAdapter mSimilarAdapter;
	private REDLabel mTitle;
	private RecyclerView mSimilarList;
	private LinearLayoutManager mLinearManager;
	/**
	 * Shared by every tile; the adapter writes it and each SimilarCell reads it when it lays out
	 * its image.
	 */
	private Point mCellSize;

	public SimilarContentCell(@NonNull Context context) {
		super(context);
	}


	/**
	 * Set cell size.
	 *
	 * @param cellSize Size (width & height) of item cell in px.
	 */
	public void setCellSize(Point cellSize) {
		mCellSize = cellSize;
	}

	public Point getCellSize() {
		return mCellSize;
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		//Add title
		mTitle = new REDLabel(context);
		addView(mTitle);
		applyFont(mTitle.getLabel(), FontManager.OOREDOO_HEAVY, 15, Color.WHITE);

		//Add rcv list
		mSimilarAdapter = new SimilarAdapter();
		mLinearManager = new LinearLayoutManager(context);
		mLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		mSimilarList = new RecyclerView(context);
		mSimilarList.setAdapter(mSimilarAdapter);
		mSimilarList.setLayoutManager(mLinearManager);
		addView(mSimilarList);

		// Fallback of 76 × 112 dp so tiles laid out before any bind still have a size.
		if (mCellSize == null) {
			mCellSize = new Point();
			mCellSize.x = dpToPx(76);
			mCellSize.y = dpToPx(112);
		}

		mSimilarList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Keeps the shared D.IS_SCROLLING flag true while the list is dragged or settling
				// and false once it comes to rest.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					D.IS_SCROLLING = false;
				} else {
					D.IS_SCROLLING = true;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		mSimilarList.addOnItemTouchListener(new RecyclerItemClickListener(context, mSimilarList, new RecyclerItemClickListener.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// The cast holds because the adapter only creates SimilarCell views, which are
				// UIComponents.
				UIComponent cell = (UIComponent) view;

				// Playback is stopped before the delegate receives the tapped item.
				REDPlayer.getInstance(getContext()).stop();

				if (mDelegate != null) {
					mDelegate.onItemClick(cell.getData());
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		}));

		layoutSubViews();

	}

	/**
	 * Title is 25 dp high and the list is pushed down by the same margin so it sits right below
	 * it.
	 */
	public void layoutSubViews() {
		int titleHeight = dpToPx(25);
		FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, titleHeight);
		mTitle.setLayoutParams(titleParam);

		FrameLayout.LayoutParams rcvParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rcvParam.setMargins(0, titleHeight, 0, 0);
		mSimilarList.setLayoutParams(rcvParam);

	}

	public void setDataArray(final JSONArray dataArray) {
		// RecyclerView adapter changes must run on the UI thread, so the swap, relayout and scroll
		// back to the first item are posted there together.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSimilarAdapter.mDataSource = dataArray;
				mSimilarAdapter.notifyDataSetChanged();
				layoutSubViews();

				mSimilarList.scrollToPosition(0);
			}
		});
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public class SimilarAdapter extends RecyclerView.Adapter<SimilarAdapter.CellViewHolder> {
		public JSONArray mDataSource;

		/**
		 * View types returned by getItemViewType; they only choose which tile size is written to
		 * mCellSize.
		 */
		public static final int EPISODE = 0;
		public static final int MOVIE = 1;

		public class CellViewHolder extends RecyclerView.ViewHolder {
			SimilarCell mCell;

			public CellViewHolder(View view) {
				super(view);
				mCell = (SimilarCell) view;
			}
		}

		@Override
		public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			SimilarCell cell = new SimilarCell(getContext());
			return new CellViewHolder(cell);
		}

		@Override
		public void onBindViewHolder(CellViewHolder holder, int position) {
			JSONObject jsonObject = mDataSource.optJSONObject(position);
			int viewType = getItemViewType(position);


			// Tablets scale tiles by 1.8: a size of 100 px after dpToPx becomes 180 px.
			float scaleFACTOR = 1.0f;

			if (isTablet()) {
				scaleFACTOR = 1.8f;
			}

			Point cellSize;
			// The size is written before setData, whose layout pass reads it, so each tile takes
			// the size chosen for its own type.
			if (viewType == EPISODE) {
				cellSize = D.LANDSCAPE_PLAYER_EPISODE;
				setCellSize(new Point((int) (dpToPx(cellSize.x) * scaleFACTOR), (int) (dpToPx(cellSize.y) * scaleFACTOR)));
			} else {
				cellSize = D.PORTRAIT_PLAYER_RMD;
				setCellSize(new Point((int) (dpToPx(cellSize.x) * scaleFACTOR), (int) (dpToPx(cellSize.y) * scaleFACTOR)));
			}

			holder.mCell.setData(jsonObject); // binding with UI component

		}

		@Override
		public int getItemCount() {
			// A null array counts as empty, so binding and type lookup never run before data is
			// set.
			return mDataSource != null ? mDataSource.length() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			// The shared player's content decides the type whenever it has data; the item's own
			// type is used only otherwise, and entries that are not JSON objects count as MOVIE.
			JSONObject jsonObject = mDataSource.optJSONObject(position);
			if (jsonObject != null) {
				ContentModel contModel = new ContentModel();
				contModel.data = jsonObject;
				if (REDPlayer.getInstance(getContext()).mContentModel != null && REDPlayer.getInstance(getContext()).mContentModel.data != null) {
					ContentModel currentModel = REDPlayer.getInstance(getContext()).mContentModel;
					if (currentModel.isEpisode() || currentModel.isSeason() || currentModel.isCatchupProgram()) {
						return EPISODE;
					} else {
						return MOVIE;
					}
				} else {
					if (contModel.isEpisode() || contModel.isSeason() || contModel.isCatchupProgram()) return EPISODE;
				}
			}

			return MOVIE;
		}

	}

	public class SimilarCell extends UIComponent {

		private ImageView mContentImage;

		public SimilarCell(@NonNull Context context) {
			super(context);
		}

		@Override
		protected void init(Context context) {
			super.init(context);

			mContentImage = new ImageView(context);
			addView(mContentImage);
			mContentImage.setBackgroundColor(D.colors.GRAY);

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The 15 dp right margin leaves a gap between neighbouring tiles.
			param.setMargins(0, 0, dpToPx(15), 0);
			setLayoutParams(param);

			setBackgroundColor(Color.WHITE);

			layoutSubViews();
		}

		@Override
		public void setData(JSONObject data) {
			super.setData(data);

			ContentModel contentModel = new ContentModel();
			contentModel.data = data;
			contentModel.initImages();

			String imageUrl = contentModel.iconLarge;

			// Follows the same rule as getItemViewType: medium icons for episode, season or
			// catch-up content, large icons otherwise.
			ContentModel currentModel = REDPlayer.getInstance(getContext()).mContentModel;
			if (currentModel != null && currentModel.data != null) {
				imageUrl = (currentModel.isEpisode() || currentModel.isSeason() || currentModel.isCatchupProgram())
						? contentModel.iconMedium : contentModel.iconLarge;
			} else {
				imageUrl = (contentModel.isEpisode() || contentModel.isSeason() || contentModel.isCatchupProgram())
						? contentModel.iconMedium : contentModel.iconLarge;
			}

			// Clears the previous artwork so a recycled tile shows no old image while the new one
			// loads.
			mContentImage.setImageResource(0);
			// Catch-up programs without an icon show the channel logo instead.
			if (imageUrl == null && contentModel.isCatchupProgram()) {
				imageUrl = contentModel.getChannelLogo();
			}
			ImageLoader.load(imageUrl, mContentImage);

			// Re-lays out the image so it takes the size the adapter wrote before this call.
			layoutSubViews();
		}

		private void layoutSubViews() {
			FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y);
			mContentImage.setLayoutParams(imageParam);
		}

	}

	public interface SimilarItemHandler {
		/**
		 * Receives the JSON object bound to the tapped tile.
		 */
		void onItemClick(JSONObject data);
	}

}
