// Stand-in for the Sprinkles ORM's Model: the base of a row of the class's @Table, one column per
// @Column field (read by Query.one through ModelInfo).
package se.emilsjolander.sprinkles;

public abstract class Model {
}
