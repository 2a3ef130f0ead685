// Stand-in for Firebase Dynamic Links: DynamicLink and its parameter builders.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.f.k;

/**
 * Builds the long form of a dynamic link from its parameters
 * (https://domain/?link=...&apn=...&afl=...&ibi=...&ifl=...&st=...&sd=...&si=...).
 * No service shortens it: the "short" link handed back is that long link.
 */
public class DynamicLink {
    protected DynamicLink() {
    }

    public static class Builder {
        private Uri link;
        private String domain;
        private AndroidParameters android;
        private IosParameters ios;
        private SocialMetaTagParameters social;

        /** setLink */
        public Builder a(Uri link) {
            this.link = link;
            return this;
        }

        /** setDynamicLinkDomain */
        public Builder a(String domain) {
            this.domain = domain;
            return this;
        }

        /** setAndroidParameters */
        public Builder a(AndroidParameters android) {
            this.android = android;
            return this;
        }

        /** setIosParameters */
        public Builder a(IosParameters ios) {
            this.ios = ios;
            return this;
        }

        /** setSocialMetaTagParameters */
        public Builder a(SocialMetaTagParameters social) {
            this.social = social;
            return this;
        }

        /** buildShortDynamicLink: a finished task; it fails when link or domain is missing. */
        public k<c_2> a() {
            if (link == null || domain == null) {
                return new k<>(null, new IllegalArgumentException("Link and domain are required"));
            }
            String base = domain.contains("://") ? domain : "https://" + domain;
            Uri.Builder uri = Uri.parse(base).buildUpon().path("/")
                    .appendQueryParameter("link", link.toString());
            if (android != null) {
                uri.appendQueryParameter("apn", android.packageName);
                append(uri, "afl", android.fallbackUrl);
            }
            if (ios != null) {
                uri.appendQueryParameter("ibi", ios.bundleId);
                append(uri, "ifl", ios.fallbackUrl);
            }
            if (social != null) {
                append(uri, "st", social.title);
                append(uri, "sd", social.description);
                append(uri, "si", social.imageUrl);
            }
            Uri longLink = uri.build();
            Uri previewLink = longLink.buildUpon().appendQueryParameter("d", "1").build();
            return new k<>(new c_2(longLink, previewLink), null);
        }

        private static void append(Uri.Builder uri, String name, Object value) {
            if (value != null) {
                uri.appendQueryParameter(name, value.toString());
            }
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final Uri fallbackUrl;

        protected AndroidParameters(String packageName, Uri fallbackUrl) {
            this.packageName = packageName;
            this.fallbackUrl = fallbackUrl;
        }

        public static class Builder {
            private final String packageName;
            private Uri fallbackUrl;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            /** setFallbackUrl */
            public Builder a(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            /** build */
            public a_2.a_3 a() {
                return new a_2.a_3(packageName, fallbackUrl);
            }
        }
    }

    public static class IosParameters {
        final String bundleId;
        final Uri fallbackUrl;

        protected IosParameters(String bundleId, Uri fallbackUrl) {
            this.bundleId = bundleId;
            this.fallbackUrl = fallbackUrl;
        }

        public static class Builder {
            private final String bundleId;
            private Uri fallbackUrl;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            /** setFallbackUrl */
            public Builder a(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            /** build */
            public a_2.c_2 a() {
                return new a_2.c_2(bundleId, fallbackUrl);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        protected SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            /** setTitle */
            public Builder a(String title) {
                this.title = title;
                return this;
            }

            /** setDescription */
            public Builder b(String description) {
                this.description = description;
                return this;
            }

            /** setImageUrl */
            public Builder a(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            /** build */
            public a_2.d a() {
                return new a_2.d(title, description, imageUrl);
            }
        }
    }
}
