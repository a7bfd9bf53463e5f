// Stand-in for the Sprinkles ORM's Query: raw SQL queries whose rows become models. The args fill
// the SQL's ? placeholders as parameters.
package se.emilsjolander.sprinkles;

public final class Query {

    private Query() {
    }

    public static <T extends Model> OneQuery<T> one(Class<T> clazz, String sql, Object... args) {
        return new OneQuery<T>(clazz, sql, args);
    }

    static String[] bind(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] bound = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            bound[i] = a instanceof Boolean ? (((Boolean) a) ? "1" : "0") : String.valueOf(a);
        }
        return bound;
    }
}
