/*
 * Builds small HTML pages by string concatenation and wraps the finished markup in a value object.
 * Two pages are equal when their markup strings are equal. PageBuilder appends fragments to one
 * buffer in exactly the order its methods are called. The constructor opens the document, title
 * writes a head, body opens the body, and build appends the closing body and html tags. Content
 * passed in is inserted as is.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.mock.model;

import java.util.Collection;

public class Page {

    private String html;

    public Page(String html) {
        this.html = html;
    }

    @Override
    public String toString() {
        return this.html;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Page)) {
            return false;
        }

        Page that = (Page) o;

        // This is null-safe, so two pages that both wrap null are equal, which matches hashCode
        // returning 0 for null.
        return this.html != null ? this.html.equals(that.html) : that.html == null;

    }

    @Override
    public int hashCode() {
        return this.html != null ? this.html.hashCode() : 0;
    }

    public static class PageBuilder {
        private StringBuilder sb;

        public PageBuilder() {
            sb = new StringBuilder();
            sb.append("<!DOCTYPE html><html>");
        }

        /**
         * Call this before body(), because nothing reorders the fragments.
         */
        public PageBuilder title(String title) {
            sb.append("<head>");
            sb.append("<title>");
            sb.append(title);
            sb.append("</title>");
            sb.append("</head>");
            return this;
        }

        public PageBuilder body() {
            sb.append("<body>");
            return this;
        }

        public PageBuilder element(String element) {
            sb.append(element);
            return this;
        }

        public PageBuilder h1(String content) {
            sb.append("<h1>");
            sb.append(content);
            sb.append("</h1>");
            return this;
        }

        public PageBuilder h3(String content) {
            sb.append("<h3>");
            sb.append(content);
            sb.append("</h3>");
            return this;
        }

        public PageBuilder br() {
            sb.append("<br />");
            return this;
        }

        public PageBuilder paragraph(String content) {
            sb.append("<p>");
            sb.append(content);
            sb.append("</p>");
            return this;
        }

        /**
         * Each value becomes a link to /rpc/<value> plus a button that calls a page-side unmock
         * function with that value. For example, ["a"] gives <ul><li><a
         * href='/rpc/a'>a</a>&nbsp;&nbsp;<button onclick="unmock('a')">unmock</button></li></ul>.
         */
        public PageBuilder listWithButton(Collection<String> collection) {
            sb.append("<ul>");
            for (String value : collection) {
                sb.append("<li><a href='/rpc/").append(value).append("'>").append(value)
                        .append("</a>&nbsp;&nbsp;<button onclick=\"unmock('")
                        .append(value).append("')\">unmock</button></li>");
            }
            sb.append("</ul>");
            return this;
        }

        /**
         * For example, ["a.b"] gives <ul><li><a href="/rpc/a.b">a.b</a></li></ul>, and an empty
         * collection gives <ul></ul>.
         */
        public PageBuilder list(Collection<String> collection) {
            sb.append("<ul>");
            for (String value : collection) {
                sb.append("<li><a href=\"/rpc/").append(value).append("\">")
                        .append(value).append("</a></li>");
            }
            sb.append("</ul>");
            return this;
        }

        public PageBuilder html(String content) {
            sb.append(content);
            return this;
        }

        /**
         * The closing tags are appended every time, so calling build twice on one builder repeats
         * them. It also closes the body even if body() was never called.
         */
        public Page build() {
            sb.append("</body>");
            sb.append("</html>");
            return new Page(sb.toString());
        }

    }
}
