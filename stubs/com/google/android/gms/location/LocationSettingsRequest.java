// Stand-in for Google Play services' LocationSettingsRequest: the requests whose providers
// must be on.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    final List<LocationRequest> requests = new ArrayList<>();

    public static class Builder {
        private final LocationSettingsRequest _request = new LocationSettingsRequest();

        public Builder addLocationRequest(LocationRequest request) {
            _request.requests.add(request);
            return this;
        }

        /**
         * Ignores the flag, unlike Play services, which keeps it in the request.
         */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return _request;
        }
    }
}
