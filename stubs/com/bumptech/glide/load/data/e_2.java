// Glide's data fetcher as the app names it.
package com.bumptech.glide.load.data;

public interface e_2 extends DataFetcher<Object> {
}
