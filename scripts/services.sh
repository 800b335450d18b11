#!/usr/bin/env bash
# Starts MariaDB and Redis on this machine when they are not running, and makes the database and its user.
set -euo pipefail
DB_NAME=${DB_NAME:-wms_stock}; DB_USER=${DB_USER:-wms}; DB_PASSWORD=${DB_PASSWORD:-wms}

if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && (mysqld_safe >/dev/null 2>&1 &))
  for _ in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -e "CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
  CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
  CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
  GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
  GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';"

if ! redis-cli ping >/dev/null 2>&1; then
  service redis-server start >/dev/null 2>&1 || redis-server --daemonize yes >/dev/null
  for _ in $(seq 1 30); do redis-cli ping >/dev/null 2>&1 && break; sleep 1; done
fi
echo "MariaDB and Redis are up"
