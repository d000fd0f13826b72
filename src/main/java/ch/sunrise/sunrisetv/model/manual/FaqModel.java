/*
 * FAQ entry holding a title string and a content string, both changeable through setters.
 */
package ch.sunrise.sunrisetv.model.manual;

public class FaqModel
{
    /**
     * Package-private, so other classes in this package can read and write both fields directly,
     * bypassing the setters.
     */
    String mContent;
    String mTitel;
    
    public FaqModel(String titel, String content)
    {
        mTitel = titel;
        mContent = content;
    }

    public String getContent()
    {
        return mContent;
    }

    public String getTitel()
    {
        return mTitel;
    }

    public void setContent(String content)
    {
        mContent = content;
    }

    public void setTitel(String titel)
    {
        this.mTitel = titel;
    }
}
