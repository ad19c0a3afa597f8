package app.sample;

/**
 * Gson target for the extra of the sandbox's ready event. The transfer only checks whether the
 * extra parses to null, so no field is read.
 */
class EventExtra {
}
