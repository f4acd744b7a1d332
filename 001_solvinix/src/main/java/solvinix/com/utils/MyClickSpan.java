package solvinix.com.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import solvinix.com.activity.IEBrowserActivity;
import solvinix.com.logger.LogPrinter;

public class MyClickSpan extends ClickableSpan{

	String link;
	String title;
	Context context;

	/**
	 * This constructor leaves the context null, so onClick would pass a null context.
	 */
	public MyClickSpan(String link) {
		setLink(link);
	}

	/**
	 * @param context
	 * @param link
	 * @param title
	 */
	public MyClickSpan(Context context, String link, String title) {
		super();
		setContext(context);
		setLink(link);
		setTitle(title);
	}
	
	@Override
	public void onClick(View widget) {
		
		LogPrinter.v("link is :" + getLink());
		
		// Opens the link in IEBrowserActivity, passing "url" and "title" as extras.
		Common.startActivity(getContext(), IEBrowserActivity.class, Common.nBundle(new String[]{"url", "title"}, new String[]{getLink(), getTitle()}));
	}
	
	/* (non-Javadoc)
	 * @see android.text.style.CharacterStyle#updateDrawState(android.text.TextPaint)
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		
		// Draws the span as opaque red-orange fake-bold text with no underline. The default link
		// color is not used.
		ds.setColor(0xFFFA5151);
		ds.setFakeBoldText(true);
		ds.setUnderlineText(false);
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

}
