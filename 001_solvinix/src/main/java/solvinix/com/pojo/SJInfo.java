/*
 * A mutable record for one post: two image strings, a text body, an id, the SNSPerson who made it
 * and a long time value. It has only getters and setters, and every field stays null, or 0 for
 * utc, until set.
 */
package solvinix.com.pojo;

public class SJInfo {
    private String photoThumb;
    private String photoOriginal;
    private String content;
    private String id;
    /**
     * Held by reference and may be null; no getter supplies a default person.
     */
    private SNSPerson person;
    private long utc;

    public String getPhotoThumb() {
        return photoThumb;
    }

    public void setPhotoThumb(String photoThumb) {
        this.photoThumb = photoThumb;
    }

    public String getPhotoOriginal() {
        return photoOriginal;
    }

    public void setPhotoOriginal(String photoOriginal) {
        this.photoOriginal = photoOriginal;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SNSPerson getPerson() {
        return person;
    }

    public void setPerson(SNSPerson person) {
        this.person = person;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }
}
