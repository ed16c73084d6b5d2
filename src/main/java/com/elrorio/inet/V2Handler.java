package com.elrorio.inet;

/**
 * Handler of {@link ConnectionEvent3} (the session's connection closed); see {@link ConnectionEvent3Handler}.
 */
public interface V2Handler extends ConnectionEvent3Handler {
}
