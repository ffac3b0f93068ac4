package go.mellera.gojni;

public final class R {
    private R() {}
}
