/*
 * Holds one episode's season number, episode number, duration in minutes, title and synopsis under
 * a nullable Long id, with no relations or session of its own.
 */
package greendao;

public class EpisodeInfoEntity {

    private Long id;
    /**
     * Every numeric field is boxed, so any of them may be null and must be checked before
     * unboxing.
     */
    private Integer seasonNumber;
    private Integer episodeNumber;
    private Integer durationMinutes;
    private String title;
    private String synopsis;

    public EpisodeInfoEntity() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDurationMinutes() {
        return durationMinutes;
    }

    public Long getId() {
        return id;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Arguments are assigned in declared order. Callers must keep seasonNumber before
     * episodeNumber, because both are Integer and a swap would still compile.
     */
    public EpisodeInfoEntity(Long id, Integer seasonNumber, Integer episodeNumber, Integer durationMinutes, String title, String synopsis) {
        this.id = id;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.durationMinutes = durationMinutes;
        this.title = title;
        this.synopsis = synopsis;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public void setDurationMinutes(Integer durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }
}
