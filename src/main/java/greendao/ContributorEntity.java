/*
 * Holds one contributor's name, role and rank under a nullable Long id. The all-args constructor
 * fills every field at once, while the no-arg one leaves rank at 0 and the other fields null.
 */
package greendao;

public class ContributorEntity {

    private Long id;
    private String name;
    private String role;
    /**
     * Primitive, so rank can never be null, unlike id.
     */
    private long rank;

    public ContributorEntity() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public ContributorEntity(Long id, String name, String role, long rank) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }
}
