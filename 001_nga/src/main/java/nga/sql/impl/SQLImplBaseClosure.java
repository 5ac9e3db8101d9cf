/*
 * Declares a package-private class with no members.
 */
package nga.sql.impl;

class SQLImplBaseClosure
{
}
