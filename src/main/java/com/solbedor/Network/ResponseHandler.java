/*
 * Result-typed interface with no methods; ResponseListener implements it.
 */
package com.solbedor.Network;

public interface ResponseHandler<ResultType> {
}
