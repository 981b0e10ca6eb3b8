/*
 * Interface with no methods, passed along with submit requests.
 */
package com.app.model.net;

public interface HttpProgress {
}
