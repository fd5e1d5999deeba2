/*
 * One method: takes a scope, function name and block; returns Object.
 */
package io.branch.search.internal.sqlite;

import callback.TransactionBlock;

public interface TransactionRunner {

  Object runInTransaction(Object controllableScope, String functionName,
      TransactionBlock function);
}
