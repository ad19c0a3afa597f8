// Stand-in for the phone maker's framework wrapper interface com.oplus.wrapper.content.pm.IPackageDeleteObserver.
package com.oplus.wrapper.content.pm;

public interface IPackageDeleteObserver {
}
