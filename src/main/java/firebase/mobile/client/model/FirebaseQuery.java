package firebase.mobile.client.model;

/**
 * Bounds and limits of an ordered query. Every field is optional: a null one is not applied.
 * Firebase accepts only one limit per query, so at most one of limitToFirst and limitToLast
 * should be given.
 */
public class FirebaseQuery {
    private Integer limitToFirst;
    private Integer limitToLast;
    private Long startAt;
    private Long endAt;

    /**
     * @param limitToFirst number of children taken from the start of the ordering.
     * @param limitToLast number of children taken from the end of the ordering.
     * @param startAt lowest ordering value included.
     * @param endAt highest ordering value included.
     */
    public FirebaseQuery(Integer limitToFirst, Integer limitToLast, Long startAt, Long endAt) {
        this.limitToFirst = limitToFirst;
        this.limitToLast = limitToLast;
        this.startAt = startAt;
        this.endAt = endAt;
    }

    public Integer getLimitToFirst() {
        return limitToFirst;
    }

    public Integer getLimitToLast() {
        return limitToLast;
    }

    public Long getStartAt() {
        return startAt;
    }

    public Long getEndAt() {
        return endAt;
    }
}
