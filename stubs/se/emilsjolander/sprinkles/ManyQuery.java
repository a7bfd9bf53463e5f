// Stand-in for the Sprinkles ORM's ManyQuery: the handler of a query's list of models.
package se.emilsjolander.sprinkles;

public final class ManyQuery<T extends Model> {

    /** Receives the rows of a query. */
    public interface ResultHandler<T extends Model> {
        boolean handleResult(CursorList<T> result);
    }
}
