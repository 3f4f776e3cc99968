/*
 * Serializable holder for one news entry: headline, image link, publish date text, a video flag
 * and a filter string, set and read through plain accessors with no validation.
 */
package com.renravel.nfl.data;

import java.io.Serializable;
import java.net.URL;

public class NewsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String headline;
    /**
     * Held as a URL, so the caller has to parse the link text before setting it.
     */
    private URL imageLink;
    private String publishDate;
    private boolean video;
    private String newsFilter;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public URL getImageLink() {
        return imageLink;
    }

    public void setImageLink(URL imageLink) {
        this.imageLink = imageLink;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }

    public void setNewsFilter(String newsFilter) {
        this.newsFilter = newsFilter;
    }

    public String getNewsFilter() {
        return newsFilter;
    }
}
