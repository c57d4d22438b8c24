package model;

/**
 * One track of a playlist, as MusicLoader.parseMusicList fills it. Some values are read under
 * other names than they are set under: flag is the type and the quality, id the song id and the
 * image folder, sourceUrl the stream URL, urlGet the request-API URL, agent the resolver's
 * parameter.
 */
public class MusicItem {
    /**
     * Read back as both getSongId and getFolder.
     */
    private String id;
    /**
     * SongAdapter.updateSong matches items by this URL.
     */
    private String url;
    private String sourceUrl;
    private String agent;
    private String urlGet;
    /**
     * One value for both getType and getQuality, so a type of "3" read as quality takes the
     * resolver path.
     */
    private String flag;
    private String title;
    private String artist;
    private String album;
    private String info;
    private String duration;
    private String image;
    private int force;
    /**
     * Starts at 0, which is PlaybackStateCompat.STATE_NONE, until setState changes it.
     */
    private int state;
    private int status;

    public String getSongId() {
        return id;
    }

    public String getFolder() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStreamUrl() {
        return sourceUrl;
    }

    public void setStreamUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Same field as setStreamUrl.
     */
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getResolverParam() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getCustomApiUrl() {
        return urlGet;
    }

    public void setUrlGet(String urlGet) {
        this.urlGet = urlGet;
    }

    /** "3" is a link opened outside the app. */
    public String getType() {
        return flag;
    }

    /** "0" plays the source as it is, "2" asks the request API, any other uses the resolver. */
    public String getQuality() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /** In seconds. */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImage() {
        return image;
    }

    /**
     * Same field as getImage.
     */
    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getForce() {
        return force;
    }

    /** A PlaybackStateCompat value; the list marks the row whose state is playing. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** 1 after a load or stream failure, 0 once a stream URL is found. */
    public void setStatus(int status) {
        this.status = status;
    }
}
