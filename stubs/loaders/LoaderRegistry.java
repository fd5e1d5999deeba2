// Stand-in for Glide's multi-model-loader factory as the app names it.
package loaders;

public class LoaderRegistry {
}
