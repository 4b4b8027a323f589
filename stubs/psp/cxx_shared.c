/* Stand-in for libc++_shared, which the reader's libraries are loaded after: nothing here needs it. */
