/*
 * Builds SQL text for queries over a table named graph, whose rows hold id, key, value and
 * value_type columns, by wrapping existing queries inside new statements. Each static builder
 * checks its inputs, creates a fresh GraphQuery on the same store and folds the input query's
 * accumulated state in with prependAll or appendAll. The choice between the two follows where the
 * input's SQL sits in the new statement: text before the new clauses is prepended, text after them
 * is appended. setSql comes last. Most builders accept only value type 1 and expose a result
 * column, so their output can be wrapped again and read as left.result.
 */
package app.graph;

import app.graph.GraphNode.Operator;

import java.util.Iterator;
import java.util.Set;

/**
 * A query that can be executed on the graph. All queries have a value type. The static methods
 * build new queries from existing ones.
 */
public class GraphQuery extends QueryBuilder {
  /**
   * Fixed at construction; the builders compare it to decide which inputs they accept and copy it,
   * or a given type, onto the query they return.
   */
  public final int valueType;

  public GraphQuery(GraphDatabase store, int valueType) {
    super(store);
    this.valueType = valueType;
  }

  /**
   * Returns the intersection (in the set sense) of two queries. The arguments must have the same
   * value types and graphs.
   */
  public static GraphQuery intersect(GraphQuery lhs, GraphQuery rhs) {
    GraphDatabase store = lhs.store;
    // Stores are compared by identity, so two distinct store objects are rejected even if they
    // point at the same data.
    if (store != rhs.store) throw new IllegalArgumentException("Must be in the same graph");
    int valueType = lhs.valueType;
    if (valueType != rhs.valueType) {
      throw new IllegalArgumentException("Must be of the same value");
    }
    GraphQuery newQuery = new GraphQuery(store, valueType);
    String lhsSql = lhs.getSql();
    newQuery.prependAll(lhs);
    String rhsSql = rhs.getSql();
    newQuery.appendAll(rhs);
    // Uses getSql rather than asSubquery, so both statements are joined bare, as in "A INTERSECT
    // B".
    newQuery.setSql(lhsSql + " INTERSECT " + rhsSql);
    return newQuery;
  }

  /** @return A graph query corresponding to the node referred to by the given query. */
  public static GraphQuery selectReferences(GraphQuery base, NamedKey keyId) {
    if (base == null) return null;
    // Only object-typed queries are accepted because the result ids are joined against graph.id.
    if (base.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(base.store, base.valueType);
    String baseSql = base.asSubquery();
    newQuery.prependAll(base);
    // For key id 7 this keeps the value of each result node's key-7 row, but only where that row's
    // value_type is 1, so the output can be followed further as object ids.
    newQuery.setSql(
        "SELECT right.value AS result FROM "
            + baseSql
            + " AS left"
            + " JOIN graph"
            + " AS right"
            + " ON left.result = right.id"
            + " WHERE right.key = "
            + keyId.getKeyId()
            + " AND "
            + "right.value_type = 1");
    return newQuery;
  }

  /** @return A query for the current query ordered by the given key. */
  public static GraphQuery selectOrderedByValue(GraphQuery around, NamedKey key, boolean ascending) {
    if (around == null) return null;
    if (key == null) return null;
    if (around.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(around.store, around.valueType);
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT left.result AS result FROM ").append(around.asSubquery());
    newQuery.prependAll(around);
    sql.append(" AS left JOIN graph AS right ON left.result = "
            + "right.id AND right.key = ").append(key.getKeyId())
        .append(" ORDER BY right.value");
    // Descending order only adds the DESC suffix; for key 5 the tail reads "right.key = 5 ORDER BY
    // right.value DESC".
    if (!ascending) {
      sql.append(" DESC");
    }
    newQuery.setSql(sql.toString());
    return newQuery;
  }

  /**
   * The op string is pasted in front of "(*)" unchanged, so count gives "SELECT count(*) AS result
   * FROM (...)"; the caller chooses resultType because the input's type does not describe the
   * aggregate.
   */
  public static GraphQuery aggregate(GraphQuery query, String op, int resultType) {
    GraphQuery newQuery = new GraphQuery(query.store, resultType);
    String sql = query.asSubquery();
    newQuery.prependAll(query);
    newQuery.setSql("SELECT " + op + "(*) AS result FROM " + sql);
    return newQuery;
  }

  public static GraphQuery aggregateByKey(
      String aggregateFunction, int valueType, NamedKey key, GraphQuery query) {
    if (key == null) return null;
    if (query == null) return null;
    if (query.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(query.getStore(), valueType);
    long keyId = key.getKeyId();
    String querySql = query.asSubquery();
    newQuery.appendAll(query);
    // Unlike the join-based builders, this filters graph rows with "id IN" the subquery, so the
    // input SQL comes last and is appended; only rows of value types 2 or 3 take part.
    newQuery.setSql(
        "SELECT "
            + aggregateFunction
            + "(value) AS result FROM graph"
            + " WHERE key = "
            + keyId
            + " AND (value_type = 2"
            + " OR value_type = 3"
            + ") AND id IN "
            + querySql);
    return newQuery;
  }

  public static GraphQuery selectValues(GraphQuery query) {
    if (query == null) return null;
    if (query.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(query.store, query.valueType);
    String sql = query.asSubquery();
    newQuery.appendAll(query);
    // Returns the value column of every graph row with value_type 1 whose id is in the input,
    // keeping value type 1.
    newQuery.setSql(
        "SELECT value AS result FROM graph"
            + " WHERE value_type = 1"
            + " AND "
            + "id IN "
            + sql);
    return newQuery;
  }

  /**
   * Combines the results of two queries from the same graph into a scalar query.
   *
   * @param lhs a query to combine
   * @param op the operation to perform
   * @param rhs another query to combine
   * @return a query that produces a scalar value combining the two input queries
   */
  public static GraphQuery combineWith(GraphQuery lhs, GraphNode.Operator op, GraphQuery rhs) {
    GraphDatabase store = lhs.store;
    if (store != rhs.store) throw new IllegalArgumentException("Must be in the same graph");
    if (lhs.valueType != rhs.valueType) {
      throw new IllegalArgumentException("Must be of the same value");
    }
    // The result is always given value type 4, whatever the inputs' shared type.
    GraphQuery newQuery = new GraphQuery(store, 4);
    String opString = op.toSql();
    String lhsSql = lhs.asSubquery();
    newQuery.prependAll(lhs);
    String rhsSql = rhs.asSubquery();
    newQuery.appendAll(rhs);
    // The two subqueries are cross-joined, so each pairing of lhs and rhs rows yields one combined
    // row.
    newQuery.setSql(
        "SELECT (left.result " + opString + " right.result) AS result FROM " +
            lhsSql + " AS left, " + rhsSql + " AS right");
    return newQuery;
  }

  public static GraphQuery count(GraphQuery query) {
    // Passes result type 2 for the count.
    return aggregate(query, "count", 2);
  }

  public static GraphQuery selectByKey(GraphQuery base, NamedKey keyId) {
    if (base == null) return null;
    if (base.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(base.store, base.valueType);
    String sql = base.asSubquery();
    newQuery.prependAll(base);
    // Keeps each input node that has at least one row with this key, whatever its value; a node
    // with several such rows appears once per row.
    newQuery.setSql(
        "SELECT left.result AS result FROM " + sql
            + " AS left" +
            " JOIN graph AS right ON left.result = right.id" +
            " WHERE right.key = " + keyId.getKeyId());
    return newQuery;
  }

  /**
   * Produces a query which is a subquery of the first argument: the nodes whose value at the given
   * key is among the results of the "values" query.
   */
  public static GraphQuery selectIn(GraphQuery query, NamedKey key, GraphQuery values) {
    if (query == null) return null;
    if (query.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    if (values.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(query.store, query.valueType);
    String sql = query.asSubquery();
    newQuery.prependAll(query);
    long keyId = key.getKeyId();
    String valuesSql = values.asSubquery();
    newQuery.appendAll(values);
    // The values subquery follows IN with no space, so it relies on asSubquery supplying its own
    // bracketing; it is appended because it is the last SQL in the statement.
    newQuery.setSql(
        "SELECT left.result AS result FROM " + sql
            + " AS left JOIN graph AS right ON left.result = right.id"
            + " WHERE right.key = " + keyId + " AND right.value IN" + valuesSql);
    return newQuery;
  }

  /**
   * Selects the nodes of the query whose value at the key equals 1 with value type 4. If
   * {@code allowNull} is false, those nodes are instead removed from the query.
   *
   * @param key A key with which to filter
   * @param allowNull whether to keep the matching nodes rather than exclude them
   */
  public static GraphQuery selectWithout(GraphQuery query, NamedKey key, boolean allowNull) {
    if (query == null) return null;
    if (key == null) return null;
    if (query.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(query.store, query.valueType);
    newQuery.prependAll(query);
    StringBuilder sql = new StringBuilder();
    // When allowNull is false, the statement opens with the input's bare SQL followed by "AND
    // value NOT IN (", and the matching select becomes the inner list closed below.
    if (!allowNull) {
      sql.append(query.getSql())
          .append(" AND value NOT IN ( ");
    }
    // The input is wrapped here in explicit parentheses around getSql rather than through
    // asSubquery; the match is the key row whose value equals 1 with value_type 4.
    sql.append("SELECT left.result AS result FROM ")
        .append('(').append(query.getSql()).append(')')
        .append(" AS left JOIN graph AS right ON left" +
            ".result = "
            + "right" +
            ".id WHERE "
            + "right.key = ")
        .append(key.getKeyId())
        .append(" AND right.value ").append(Operator.EQ.toSql()).append(" 1 AND right.value_type =" +
            " ")
        .append(4);
    // Closes the parenthesis opened for the NOT IN list; both checks use the same flag so the
    // brackets stay balanced.
    if (!allowNull) {
      sql.append(')');
    }
    newQuery.setSql(sql.toString());
    return newQuery;
  }

  public static GraphQuery compareValue(
      GraphQuery query, NamedKey key, Operator op, int value) {
    if (query == null) return null;
    if (key == null) return null;
    if (query.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(query.store, query.valueType);
    String sql = query.asSubquery();
    newQuery.prependAll(query);
    // The operator and the int are written straight into the text, for example "right.value >10"
    // for op ">" and value 10; only value types 2 and 3 are compared.
    sql = "SELECT left.result AS result FROM " + sql
        + " AS left JOIN graph AS right ON left.result = right.id"
        + " WHERE right.key = " + key.getKeyId() + " AND right.value " + op.toSql()
        + value
        + " AND (right.value_type = 2" +
        " OR right.value_type = 3" + ")";
    newQuery.setSql(sql);
    return newQuery;
  }

  public static GraphQuery matchValue(GraphQuery query, NamedKey key, Operator matchOperator,
      String value) {
    if (query == null) return null;
    if (query.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(query.store, query.valueType);
    String sql = query.asSubquery();
    newQuery.prependAll(query);
    // Both sides are upper-cased, so matching ignores letter case; the string is not written into
    // the text but bound through the single placeholder.
    sql =
        "SELECT left.result AS result FROM " +
            sql +
            " AS left JOIN graph" +
            " AS right ON left.result = right.id WHERE "
            + "right.key = "
            + key.getKeyId()
            + " AND UPPER(right.value) "
            + matchOperator.toSql()
            + " UPPER(?)"
            + " AND right.value_type = "
            /* String is 0 */
            + 0;
    // Added after prependAll, matching the placeholder's position after the input's SQL.
    newQuery.appendString(value);
    newQuery.setSql(sql);
    return newQuery;
  }

  public static GraphQuery matchAnyValue(
      GraphQuery query, NamedKey key, Operator matchOperator, Set<String> values) {
    if (query == null) return null;
    if (query.getValueType() != 1) {
      throw new IllegalArgumentException("Must be of value type OBJECT");
    }
    GraphQuery newQuery = new GraphQuery(query.store, query.valueType);
    StringBuilder sql = new StringBuilder();
    sql
        .append("SELECT left.result AS result FROM ")
        .append(query.asSubquery());
    newQuery.prependAll(query);
    sql
        .append(" AS left JOIN graph")
        .append(" AS right ON left.result = right.id WHERE ");
    // Each value adds one bracketed clause with its own placeholder, joined by OR; with two values
    // the WHERE reads "(…?…) OR (…?…)".
    Iterator<String> iter = values.iterator();
    while (iter.hasNext()) {
      String value = iter.next();
      sql
          .append("(")
          .append("right.key = ")
          .append(key.getKeyId())
          .append(" AND UPPER(right.value) ")
          .append(matchOperator.toSql())
          .append(" UPPER(?)")
          .append(" AND right.value_type = ")
          /* Value is a String */
          .append(0)
          .append(")")
          .append(iter.hasNext() ? " OR " : "");
      // Called once per loop pass, in iteration order, so the strings line up with the
      // placeholders in the order they were written.
      newQuery.appendString(value);
    }
    newQuery.setSql(sql.toString());
    return newQuery;
  }

  /** @return the query without the nodes that are queued for deletion (in collectibles). */
  public static GraphQuery withoutDeleted(GraphQuery query) {
    if (query == null) return null;
    GraphQuery newQuery = new GraphQuery(query.store, query.valueType);
    String sql = query.asSubquery();
    newQuery.prependAll(query);
    // Removes any result whose id appears in the collectibles table, keeping the input's value
    // type.
    newQuery.setSql("SELECT result FROM " + sql + " WHERE result NOT IN (SELECT id FROM collectibles)");
    return newQuery;
  }

  public int getValueType() {
    return valueType;
  }
}
