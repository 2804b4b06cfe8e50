/*
 * Plain holder for one image entry: a URL, a full URL and a height, each set by the constructor.
 */
package jp.obtenor.app.cocoppa_pot.data;

public class CocoppaData {
	public String mUrl;
	public String mFullUrl;
	public int mHeight;

	public CocoppaData(String url,String full_url,int height) {
		super();
		this.mUrl=url;
		this.mFullUrl=full_url;
		this.mHeight=height;
	}
}
