package unnamed;

import android.support.v7.widget.RecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the image loader while touch scrolling and/or flinging, as the flags choose, and resumes
 * it once scrolling stops. Every event is also forwarded to the optional delegate.
 */
public class ScrollPauseListener extends RecyclerView.OnScrollListener {

	private ImageLoader imageLoader;
	private final boolean pauseOnScroll;

	private final boolean pauseOnFling;

	private final RecyclerView.OnScrollListener delegate;

	/**
	 * Constructor
	 *
	 * @param pauseOnScroll Whether {@linkplain ImageLoader#pause() pause} ImageLoader during touch scrolling
	 *
	 * @param pauseOnFling Whether {@linkplain ImageLoader#pause() pause} ImageLoader during fling
	 */
	public ScrollPauseListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		this(imageLoader, pauseOnScroll, pauseOnFling, null);
	}

	/**
	 * Constructor
	 *
	 * @param pauseOnScroll Whether {@linkplain ImageLoader#pause() pause} ImageLoader during touch scrolling
	 *
	 * @param pauseOnFling Whether {@linkplain ImageLoader#pause() pause} ImageLoader during fling
	 *
	 * @param customListener Optional listener that also receives every scroll event
	 */
	public ScrollPauseListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		delegate = customListener;
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int scrollState) {
		switch (scrollState) {
			// Idle always resumes, whatever the flags, so any earlier pause is undone when
			// scrolling ends.
			case RecyclerView.SCROLL_STATE_IDLE:
				imageLoader.resume();
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
				if (pauseOnScroll) {
					imageLoader.pause();
				}
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				if (pauseOnFling) {
					imageLoader.pause();
				}
				break;
		}
		// The delegate is called after the pause or resume handling. A null delegate is skipped.
		if (delegate != null) {
			delegate.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		if (delegate != null) {
			delegate.onScrolled(view, dx, dy);
		}
	}

}
