/*
 * Holds a named channel entry with a nullable Long id and a primitive listId, which defaults to 0
 * rather than null when left unset.
 */
package greendao;

public class FavoriteChannel {

    private Long id;
    private String name;
    private long listId;

    public FavoriteChannel() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getListId() {
        return listId;
    }

    public Long getId() {
        return id;
    }

    public FavoriteChannel(Long id, String name, long listId) {
        this.id = id;
        this.name = name;
        this.listId = listId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }
}
